/*
 * Holds the app's persistence entry points as a lazily created singleton. init stores the context
 * and gets the database helper, which every later DAO lookup goes through. getDao returns a table
 * DAO for an entity class, binding the context when the DAO implements IBindContext. getCacheDao
 * maps entity and model classes to cache DAOs, built either from pairs of table DAOs or from the
 * context alone, and keeps one instance per key in mCacheDaoMap. The user profile and chat DAOs
 * are created once on first request, and close releases the helper and empties the cache map.
 */
package com.valrario.bike.persistence;

import android.content.Context;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.valrario.bike.persistence.base.IBindContext;
import com.valrario.bike.persistence.base.cache.ICacheDao;
import com.valrario.bike.persistence.db.base.BaseDBHelper;
import com.valrario.bike.persistence.db.bike.BikeDayDao;
import com.valrario.bike.persistence.db.bike.BikeDayEntity;
import com.valrario.bike.persistence.db.bike.BikeMonthDao;
import com.valrario.bike.persistence.db.bike.BikeMonthDayDao;
import com.valrario.bike.persistence.db.bike.BikeMonthDayEntity;
import com.valrario.bike.persistence.db.bike.BikeMonthEntity;
import com.valrario.bike.persistence.db.bike.BikeSegmentDao;
import com.valrario.bike.persistence.db.bike.BikeSegmentEntity;
import com.valrario.bike.persistence.db.bike.BikeWeekDao;
import com.valrario.bike.persistence.db.bike.BikeWeekDayDao;
import com.valrario.bike.persistence.db.bike.BikeWeekDayEntity;
import com.valrario.bike.persistence.db.bike.BikeWeekEntity;
import com.valrario.bike.persistence.db.bike.cache.BikeDataDao;
import com.valrario.bike.persistence.db.bike.cache.BikeMonthDataDao;
import com.valrario.bike.persistence.db.bike.cache.BikeWeekDataDao;
import com.valrario.bike.persistence.db.chat.BlackEntity;
import com.valrario.bike.persistence.db.chat.BlackedEntity;
import com.valrario.bike.persistence.db.chat.ChatDaoService;
import com.valrario.bike.persistence.db.chat.MessageEntity;
import com.valrario.bike.persistence.db.chat.ThreadEntity;
import com.valrario.bike.persistence.db.rank.TodayRankDao;
import com.valrario.bike.persistence.db.rank.TodayRankDataDao;
import com.valrario.bike.persistence.db.rank.TodayRankEntity;
import com.valrario.bike.persistence.db.rank.TotalRankDao;
import com.valrario.bike.persistence.db.rank.TotalRankDataDao;
import com.valrario.bike.persistence.db.rank.TotalRankEntity;
import com.valrario.bike.persistence.db.rank.WeekRankDao;
import com.valrario.bike.persistence.db.rank.WeekRankDataDao;
import com.valrario.bike.persistence.db.rank.WeekRankEntity;
import com.valrario.bike.persistence.sharedpref.bike.BikeTodayDataDao;
import com.valrario.bike.persistence.sharedpref.main.MainPageDataDao;
import com.valrario.bike.persistence.sharedpref.user.UserProfileDao;
import com.valrario.bike.transport.http.model.response.bike.data.BikeTodayInfo;
import com.valrario.bike.transport.http.model.response.home.HomeData;

import java.sql.SQLException;
import java.util.HashMap;

public class PersistenceManager {

    /**
     * Cache map keys for the week and total rank DAOs. The other keys in getCacheDao are inline
     * literals, and all keys must differ so that each cache DAO gets its own slot.
     */
    final String WEEK_RANK_DATA = "week_rank_data";

    final String TOTAL_RANK_DATA = "total_rank_data";

    /**
     * Created on the first getInstance call and reused afterwards; init must still run before any
     * DAO is requested.
     */
    private static PersistenceManager mPersistenceManager;

    private Context mContext;

    private BaseDBHelper mBaseDBHelper;
    /**
     * Cache DAOs built by getCacheDao, keyed by strings such as "bike_data". close empties the
     * map, so later requests build new instances.
     */
    private HashMap<String, ICacheDao> mCacheDaoMap = new HashMap<String, ICacheDao>();

    private UserProfileDao mUserProfileDao;
    private ChatDaoService mChatDao;

    public static PersistenceManager getInstance() {
        if (mPersistenceManager == null) {
            mPersistenceManager = new PersistenceManager();
        }
        return mPersistenceManager;
    }

    /**
     * Must run before getDao, getCacheDao, getUserProfileDao or getChatDao, since they all use the
     * context or the helper set here. Calling it again replaces both.
     */
    public void init(Context context) {
        mContext = context;
        mBaseDBHelper = BaseDBHelper.getHelper(mContext);
    }

    public BaseDBHelper getDBHelper() {
        return mBaseDBHelper;
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseDaoImpl> T getDao(Class<?> cls) {
        // Asks the helper for the DAO of the given entity class and casts it unchecked to whatever
        // T the caller expects, so a mismatched T fails at the caller's assignment. On
        // SQLException the trace is printed and null is returned.
        Dao dao = null;
        try {
            dao = mBaseDBHelper.getDao(cls);

            // DAOs that need an Android context get it here on every lookup.
            if (dao instanceof IBindContext) {
                ((IBindContext) dao).setContext(mContext);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return (T) dao;
    }

    /**
     * Builds the DAO once from the stored context on the first call and reuses it after that;
     * close does not reset it.
     */
    public synchronized UserProfileDao getUserProfileDao() {
        if (mUserProfileDao == null) {
            mUserProfileDao = new UserProfileDao(mContext);
        }
        return mUserProfileDao;
    }

    /**
     * Builds the service once from the thread, message, black and blacked entity DAOs, then reuses
     * it; close does not reset it.
     */
    public synchronized ChatDaoService getChatDao() {
        if (mChatDao == null) {
            mChatDao = new ChatDaoService(getDao(ThreadEntity.class), getDao(MessageEntity.class), getDao(BlackEntity.class),
                    getDao(BlackedEntity.class));
        }
        return mChatDao;
    }

    /**
     * Each recognised class, or pair of classes sharing a key, returns the instance stored under
     * its key and builds and stores it on the first request. For example, asking for
     * BikeSegmentEntity after BikeDayEntity returns the same BikeDataDao. Unrecognised classes
     * fall back to getDao. The result is cast unchecked to T.
     */
    @SuppressWarnings("unchecked")
    public <T extends ICacheDao> T getCacheDao(Class<?> cls) {
        ICacheDao cacheDao = null;
        // Day and segment entities share the "bike_data" entry, a BikeDataDao built from both of
        // their table DAOs.
        if (cls == BikeDayEntity.class || cls == BikeSegmentEntity.class) {
            if (mCacheDaoMap.containsKey("bike_data")) {
                cacheDao = mCacheDaoMap.get("bike_data");
            } else {
                BikeDayDao bikeDayDao = getDao(BikeDayEntity.class);
                BikeSegmentDao bikeSegmentDao = getDao(BikeSegmentEntity.class);
                cacheDao = new BikeDataDao(bikeDayDao, bikeSegmentDao);
                mCacheDaoMap.put("bike_data", cacheDao);
            }
        } else if (cls == BikeTodayInfo.class) {
            if (mCacheDaoMap.containsKey("bike_today_data")) {
                cacheDao = mCacheDaoMap.get("bike_today_data");
            } else {
                cacheDao = new BikeTodayDataDao(mContext);
                mCacheDaoMap.put("bike_today_data", cacheDao);
            }
        } else if (cls == BikeWeekEntity.class || cls == BikeWeekDayEntity.class) {
            if (mCacheDaoMap.containsKey("bike_week_data")) {
                cacheDao = mCacheDaoMap.get("bike_week_data");
            } else {
                BikeWeekDao weekDao = getDao(BikeWeekEntity.class);
                BikeWeekDayDao weekDayDao = getDao(BikeWeekDayEntity.class);
                cacheDao = new BikeWeekDataDao(weekDao, weekDayDao);
                mCacheDaoMap.put("bike_week_data", cacheDao);
            }
        } else if (cls == BikeMonthEntity.class || cls == BikeMonthDayEntity.class) {
            if (mCacheDaoMap.containsKey("bike_month_data")) {
                cacheDao = mCacheDaoMap.get("bike_month_data");
            } else {
                BikeMonthDao monthDao = getDao(BikeMonthEntity.class);
                BikeMonthDayDao monthDayDao = getDao(BikeMonthDayEntity.class);
                cacheDao = new BikeMonthDataDao(monthDao, monthDayDao);
                mCacheDaoMap.put("bike_month_data", cacheDao);
            }
        } else if (cls == HomeData.class) {
            if (mCacheDaoMap.containsKey("home_data")) {
                cacheDao = mCacheDaoMap.get("home_data");
            } else {
                cacheDao = new MainPageDataDao(mContext);
                mCacheDaoMap.put("home_data", cacheDao);
            }
        } else if (cls == TodayRankEntity.class) {
            if (mCacheDaoMap.containsKey("today_rank_data")) {
                cacheDao = mCacheDaoMap.get("today_rank_data");
            } else {
                TodayRankDao rankDao = getDao(TodayRankEntity.class);
                cacheDao = new TodayRankDataDao(rankDao);
                mCacheDaoMap.put("today_rank_data", cacheDao);
            }
        } else if (cls == WeekRankEntity.class) {
            if (mCacheDaoMap.containsKey(WEEK_RANK_DATA)) {
                cacheDao = mCacheDaoMap.get(WEEK_RANK_DATA);
            } else {
                WeekRankDao rankDao = getDao(WeekRankEntity.class);
                cacheDao = new WeekRankDataDao(rankDao);
                mCacheDaoMap.put(WEEK_RANK_DATA, cacheDao);
            }
        } else if (cls == TotalRankEntity.class) {
            if (mCacheDaoMap.containsKey(TOTAL_RANK_DATA)) {
                cacheDao = mCacheDaoMap.get(TOTAL_RANK_DATA);
            } else {
                TotalRankDao rankDao = getDao(TotalRankEntity.class);
                cacheDao = new TotalRankDataDao(rankDao);
                mCacheDaoMap.put(TOTAL_RANK_DATA, cacheDao);
            }
        } else {
            // For other classes, only a DAO that itself implements ICacheDao is returned,
            // otherwise null. These DAOs are not stored in mCacheDaoMap.
            BaseDaoImpl dao = getDao(cls);
            if (dao != null && dao instanceof ICacheDao) {
                cacheDao = (ICacheDao) dao;
            }
        }

        return (T) cacheDao;
    }

    /**
     * Closes the helper and forgets the cached DAOs, so the next getCacheDao builds new ones. The
     * helper field keeps its value until init runs again, and the user profile and chat DAOs stay
     * cached.
     */
    public void close() {
        mBaseDBHelper.close();
        mCacheDaoMap.clear();
    }

}
