/*
 * Fetches ride data for the UI: track points, week, month, day and today summaries, and uploads
 * locally recorded track segments. Track points use three tiers, checked in order: the in-memory
 * mLatLngCache, then a serialized file under the external "bike_data" folder read on a ReadThread,
 * then the network, whose result a WriteThread saves to disk. Both thread types fill mLatLngCache
 * and deliver LatLng lists through callback.runOnUIThread. The summary requests pass date and num
 * as cache parameters to fetchCacheDataOnNoNetwork. upLoadData runs on its own thread and marks
 * each segment as uploaded once the server accepts it.
 */
package com.valrario.bike.service.bike.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.amap.api.maps.model.LatLng;
import com.valrario.bike.component.util.FileUtils;
import com.valrario.bike.component.util.StringUtils;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.persistence.db.bike.cache.BikeDataEntityAdapter;
import com.valrario.bike.persistence.db.bike.cache.BikeMonthDataEntityAdapter;
import com.valrario.bike.persistence.db.bike.cache.BikeWeekDataEntityAdapter;
import com.valrario.bike.persistence.sharedpref.bike.BikeTodayDataAdapter;
import com.valrario.bike.service.base.HttpCacheService;
import com.valrario.bike.service.base.listener.HttpCallbackListener;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.gps.data.TrackSegmentDao;
import com.valrario.bike.service.gps.data.TrackSegmentDto;
import com.valrario.bike.service.gps.data.TrackSpotDao;
import com.valrario.bike.service.gps.data.TrackSpotDto;
import com.valrario.bike.transport.http.model.request.bike.data.DayDownNRequest;
import com.valrario.bike.transport.http.model.request.bike.data.MonthDownNRequest;
import com.valrario.bike.transport.http.model.request.bike.data.MonthUpNRequest;
import com.valrario.bike.transport.http.model.request.bike.data.SpotsRequest;
import com.valrario.bike.transport.http.model.request.bike.data.TodayDataRequest;
import com.valrario.bike.transport.http.model.request.bike.data.WeekDownNRequest;
import com.valrario.bike.transport.http.model.request.bike.data.WeekUpNRequest;
import com.valrario.bike.transport.http.model.request.bike.track.SpotUploadRequestNew;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.bike.data.BikeData;
import com.valrario.bike.transport.http.model.response.bike.data.BikeDayInfo;
import com.valrario.bike.transport.http.model.response.bike.data.BikeSpot;
import com.valrario.bike.transport.http.model.response.bike.data.BikeTotalInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 骑行数据模块
 *
 */
public class BikeDataService extends HttpCacheService {

    private static final String TAG = BikeDataService.class.getSimpleName();

    private SimpleDateFormat mSdfWeek = new SimpleDateFormat("yyyy-MM-dd");

    private SimpleDateFormat mSdfMonth = new SimpleDateFormat("yyyy-MM");

    /**
     * Maps a cache file name from generateCacheFileKey to its converted points. It is shared by
     * the UI thread and the ReadThread and WriteThread workers, hence the concurrent map. write()
     * also removes entries whose file it deletes.
     */
    private ConcurrentHashMap<String, LinkedList<LatLng>> mLatLngCache = new ConcurrentHashMap<String, LinkedList<LatLng>>();

    /**
     * gson转换类型：轨迹点信息
     */
    private TypeToken<Data<ArrayData<BikeSpot>>> mSpotType = new TypeToken<Data<ArrayData<BikeSpot>>>() {
    };

    /**
     * gson转换类型：骑行日信息
     */
    private TypeToken<Data<ArrayData<BikeData<BikeDayInfo>>>> mDayInfoType = new TypeToken<Data<ArrayData<BikeData<BikeDayInfo>>>>() {
    };

    /**
     * gson转换类型：骑行今日信息
     */
    private TypeToken<Data<BikeData<BikeDayInfo>>> mTodayInfoType = new TypeToken<Data<BikeData<BikeDayInfo>>>() {
    };

    /**
     * gson转换类型：骑行信息
     */
    private TypeToken<Data<ArrayData<BikeTotalInfo>>> mDayArrayInfoType = new TypeToken<Data<ArrayData<BikeTotalInfo>>>() {
    };

    /**
     * DAOs for the locally recorded segments and their points, looked up once in the constructor
     * and used only by upLoadData.
     */
    private TrackSpotDao mSpotDao;
    private TrackSegmentDao mSegmentDao;

    /**
     * The casts rely on PersistenceManager returning the concrete DAO registered for each DTO
     * class.
     */
    public BikeDataService(final Context context) {
        super(context);
        mSpotDao = (TrackSpotDao) PersistenceManager.getInstance().getDao(TrackSpotDto.class);
        mSegmentDao = (TrackSegmentDao) PersistenceManager.getInstance().getDao(TrackSegmentDto.class);
    }

    /**
     * 生成key
     *
     * @param date
     * @param num
     * @return
     */
    public static String generateCacheFileKey(final String imei, final String userId, final String date, final String num) {
        // Stays empty when MD5 is unavailable, so every request would then share the key "".
        String fileName = "";
        try {
            // The key is md5(imei + userId + date) + "-" + md5(num). For imei "A", user "7", begin
            // "B" and end "E", the name is md5("A7B") + "-" + md5("E"). write() depends on the
            // part before the dash to find older files for the same device, user and start.
            final String mk = StringUtils.md5(imei + userId + date);
            final String ik = StringUtils.md5(num);
            fileName = mk + "-" + ik;
            Log.d(TAG, "md5 [" + mk + "-" + ik + "]");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * 从缓存获取轨迹点经纬度
     *
     * @param cacheKey
     */
    public LinkedList<LatLng> getLatLngInCache(String cacheKey) {
        // Returns null when nothing is cached under this key.
        return mLatLngCache.get(cacheKey);
    }

    /**
     * 将轨迹点经纬度保存到缓存管理
     *
     * @param cacheKey
     * @param data
     */
    public void setLatLngToCache(String cacheKey, LinkedList<LatLng> data) {
        // Replaces any list already stored under the same key.
        mLatLngCache.put(cacheKey, data);
    }

    /**
     * 将轨迹点信息转换位为经纬度
     *
     * @param list
     * @return
     */
    private LinkedList<LatLng> transformToLatLng(final ArrayList<BikeSpot> list) {
        // Parses each spot's string latitude and longitude into a LatLng, keeping the input order.
        LinkedList<LatLng> latLngs = new LinkedList<LatLng>();
        for (BikeSpot o : list) {
            latLngs.add(new LatLng(Double.valueOf(o.getLat()), Double.valueOf(o.getLng())));
        }
        return latLngs;
    }

    /**
     * 请求轨迹点数据
     *
     * @param request
     * @param callback
     */
    public void fetchSpot(final SpotsRequest request, final UICallbackListener<LinkedList<LatLng>> callback) {
        // The request's begin and end fill the date and num slots of the key, so a different end
        // for the same begin gives the same prefix but a different suffix.
        final String fileName = generateCacheFileKey(request.getImei(), mUser.getUserId(), request.getBegin(), request.getEnd());

        // The memory hit answers synchronously on the caller's thread. The other two branches
        // answer later, from a worker thread through runOnUIThread.
        if (mLatLngCache.containsKey(fileName)) {
            callback.handleSuccess(mLatLngCache.get(fileName));
        } else if(checkSpotCacheIsExists(request.getImei(), fileName)) {
            // The imei doubles as the account folder name, matching the path that
            // checkSpotCacheIsExists tests.
            final ReadThread readTherad = new ReadThread(request.getImei(), fileName, callback);
            readTherad.start();
        } else {
            // The callback is passed to excuteSpecialData as well as being used by the listener
            // below.
            excuteSpecialData(request, mSpotType, new HttpCallbackListener<Data<ArrayData<BikeSpot>>>() {

                @Override
                public void onSuccess(final Data<ArrayData<BikeSpot>> result) {
                    if (result != null && result.getData() != null) {
                        final ArrayList<BikeSpot> list = result.getData().getList();
                        ArrayList<BikeSpot> newList = new ArrayList<BikeSpot>();
                        // A null list from the server is treated as empty here, so the loop runs
                        // zero times.
                        for(BikeSpot o : list != null ? list : new ArrayList<BikeSpot>()){

                            // 经度或纬度小于1则去掉
                            if(Float.parseFloat(o.getLat())<1 || Float.parseFloat(o.getLng())<1){
                                continue;
                            }

                            newList.add(o);
                        }
                        // The test is on the unfiltered list. When every spot was dropped, an
                        // empty list is still written and returned; when the server sent no spots,
                        // nothing is written and an empty list is returned.
                        if (list != null && !list.isEmpty()) {
                            // Saving and conversion happen off the UI thread. WriteThread also
                            // fills mLatLngCache and calls handleSuccess.
                            final WriteThread writeThread = new WriteThread(request.getImei(), fileName, newList, callback);
                            writeThread.start();
                        } else {
                            // Delivered through runOnUIThread so the empty result reaches the
                            // callback on the UI thread, the same way the thread paths deliver
                            // theirs.
                            callback.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.handleSuccess(new LinkedList<LatLng>());
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(final ErrorCode error) {
                    // Network errors skip both caches and reach the UI callback unchanged.
                    callback.handleError(error);
                }
            }, callback);
        }
    }

    /**
     * 请求1-n周骑行数据
     *
     * @param request
     * @param callback
     */
    public void fetchBikeWeekUpN(final WeekUpNRequest request, final UICallbackListener<Data<ArrayData<BikeTotalInfo>>> callback) {
        // Sends the request through excute, parsing the reply as an array of BikeTotalInfo. The UI
        // callback is passed along as the last argument.
        excute(request, mDayArrayInfoType, new HttpCallbackListener<Data<ArrayData<BikeTotalInfo>>>() {
            @Override
            public void onSuccess(Data<ArrayData<BikeTotalInfo>> result) {

            }

            @Override
            public void onError(ErrorCode error) {

            }
        }, callback);
    }

    /**
     * 写入出缓存file
     *
     * @param accountid
     * @param filename
     * @param obj
     * @throws IOException
     */
    private void saveBikeWeekInfo(final String accountid, final String filename, final BikeTotalInfo obj) throws IOException {
        // 1. 查看外部文件目录是否存在
        final File dir = mContext.getExternalFilesDir("bike_data");
        // Writing happens only when the external files folder exists. Otherwise the method returns
        // without writing and without throwing.
        if (dir != null && dir.exists()) {
            // The path is <userId>/<accountid>/<filename>. The parent folders must already exist,
            // because createNewFile does not create them and throws IOException when they are
            // missing.
            final File file = new File(dir, mUser.getUserId() + "/" + accountid + "/" + filename);

            // 2. 如果存在缓存文件，删除原文件
            if (file != null && file.exists()) {
                file.delete();
            }

            // 3. 创建新文件
            file.createNewFile();

            // 4. 写入新文件
            FileOutputStream fos = new FileOutputStream(file);
            // Uses Java serialization, so BikeTotalInfo must be Serializable for writeObject to
            // succeed.
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);

            // 5. 关闭流
            oos.close();
            fos.close();
            System.in.available();
        }
    }

    /**
     * 写入出缓存file
     *
     * @param accountid
     * @param filename
     * @param obj
     * @throws IOException
     */
    private void saveBikeMonthInfo(final String accountid, final String filename, final BikeTotalInfo obj) throws IOException {
        // 1. 查看外部文件目录是否存在
        final File dir = mContext.getExternalFilesDir("bike_data");
        // Same steps and path layout as saveBikeWeekInfo.
        if (dir != null && dir.exists()) {
            final File file = new File(dir, mUser.getUserId() + "/" + accountid + "/" + filename);

            // 2. 如果存在缓存文件，删除原文件
            if (file != null && file.exists()) {
                file.delete();
            }

            // 3. 创建新文件
            file.createNewFile();

            // 4. 写入新文件
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);

            // 5. 关闭流
            oos.close();
            fos.close();
        }
    }

    /**
     * 请求轨迹点1-n月骑行数据数据
     *
     * @param request
     * @param callback
     */
    public void fetchBikeMonthUpN(final MonthUpNRequest request, final UICallbackListener<Data<ArrayData<BikeTotalInfo>>> callback) {
        excute(request, mDayArrayInfoType, new HttpCallbackListener<Data<ArrayData<BikeTotalInfo>>>() {
            @Override
            public void onSuccess(Data<ArrayData<BikeTotalInfo>> result) {

            }

            @Override
            public void onError(ErrorCode error) {

            }
        }, callback);
    }

    public void fetchBikeWeekDownN(WeekDownNRequest request, UICallbackListener<Data<ArrayData<BikeTotalInfo>>> callback) {
        // An anonymous subclass of the adapter is passed. The listener supplies the request's date
        // and num as the cache parameters.
        fetchCacheDataOnNoNetwork(request, new BikeWeekDataEntityAdapter() {
        }, mDayArrayInfoType, new BaseCacheListener<Data<ArrayData<BikeTotalInfo>>>() {
            @Override
            public HashMap<String, String> getCacheParams() {
                // num is stored as text, for example 4 becomes "4".
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("date", request.getDate());
                params.put("num", String.valueOf(request.getNum()));
                return params;
            }
        }, callback);
    }

    /**
     * 检查周缓存文件是否存在
     *
     * @param accountid
     * @param filename
     * @return
     */
    private boolean checkWeekCacheIsExists(final String accountid, final String filename) {

        // 1. 查看外部文件目录是否存在
        final File dir = mContext.getExternalFilesDir("bike_data");
        // Unlike the spot cache, week files sit in a "week" subfolder:
        // <userId>/<accountid>/week/<filename>. Returns false when the external folder is
        // unavailable.
        if (dir != null && dir.exists()) {
            final File saveFile = new File(dir, mUser.getUserId() + "/" + accountid + "/week/" + filename);

            // 2. 检查缓存文件是否存在
            if (saveFile != null && saveFile.exists()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    // 获取所在周的周一（周日算作上一周）
    private Date findMonday(Date date, String num) {
        // Uses the default time zone and locale from Calendar.getInstance(). The num argument is
        // not read.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int week = calendar.get(Calendar.DAY_OF_WEEK);

        // Sunday is first moved back to Saturday so that it resolves to the Monday of the week
        // just ending. A Sunday therefore yields the Monday six days earlier, and a Saturday the
        // Monday five days earlier.
        if (week == Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        // Moves to Monday while keeping the calendar week of the current date.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        return calendar.getTime();
    }

    public void fetchBikeMonthDownN(MonthDownNRequest request, UICallbackListener<Data<ArrayData<BikeTotalInfo>>> callback) {
        // Same pattern as the week query, with the month adapter and date and num as cache
        // parameters.
        fetchCacheDataOnNoNetwork(request, new BikeMonthDataEntityAdapter(), mDayArrayInfoType, new BaseCacheListener<Data<ArrayData<BikeTotalInfo>>>() {
            @Override
            public HashMap<String, String> getCacheParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("date", request.getDate());
                params.put("num", String.valueOf(request.getNum()));
                return params;
            }
        }, callback);
    }

    public void fetchBikeDayN(final DayDownNRequest request, UICallbackListener<Data<ArrayData<BikeData<BikeDayInfo>>>> callback) {
        // Day query. It reuses the date and num cache parameters and parses a list of BikeData
        // wrapping BikeDayInfo.
        fetchCacheDataOnNoNetwork(request, new BikeDataEntityAdapter(), mDayInfoType, new BaseCacheListener<Data<ArrayData<BikeData<BikeDayInfo>>>>() {
            @Override
            public HashMap<String, String> getCacheParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("date", request.getDate());
                params.put("num", String.valueOf(request.getNum()));
                return params;
            }
        }, callback);
    }

    public void fetchTodayBikeData(TodayDataRequest request, UICallbackListener<Data<BikeData<BikeDayInfo>>> callback) {

        // The plain BaseCacheListener is used here, with no getCacheParams override, and the cache
        // is a shared-preferences adapter.
        fetchCacheDataOnNoNetwork(request, new BikeTodayDataAdapter(), mTodayInfoType, new BaseCacheListener<Data<BikeData<BikeDayInfo>>>(), callback);
    }

    /**
     * 检查轨迹点缓存文件是否存在
     *
     * @param accountid
     * @param filename
     * @return
     */
    private boolean checkSpotCacheIsExists(final String accountid, final String filename) {
        final File dir = mContext.getExternalFilesDir("bike_data");
        // Checks the same <userId>/<accountid>/<filename> path that write() produces and
        // ReadThread reads.
        return FileUtils.fileExists(dir, mUser.getUserId() + "/" + accountid + "/" + filename);
    }

    /**
     * 从文件中获取数据
     *
     * @return
     */
    @SuppressWarnings("unchecked")
    private ArrayList<BikeSpot> read(final String accountid, final String filename) throws IOException, ClassNotFoundException {

        // 1. 查看外部文件目录是否存在
        final File dir = mContext.getExternalFilesDir("bike_data");
        // Returns null when the external folder or the file is missing. Read or cast failures are
        // thrown to the caller.
        if (dir != null && dir.exists()) {
            final File saveFile = new File(dir, mUser.getUserId() + "/" + accountid + "/" + filename);

            // 2. 如果存在缓存文件，读取缓存文件
            if (saveFile != null && saveFile.exists()) {
                FileInputStream fis = new FileInputStream(saveFile);
                ObjectInputStream ois = new ObjectInputStream(fis);

                // The cast is unchecked. The file is expected to hold the ArrayList<BikeSpot>
                // written by write().
                ArrayList<BikeSpot> list = (ArrayList<BikeSpot>) ois.readObject();

                ois.close();
                fis.close();

                return list;
            }
        }
        // Also reached when the folder exists but the file does not.
        return null;
    }

    /**
     * 写入缓存file
     *
     * @param list
     * @param filename
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private boolean write(final ArrayList<BikeSpot> list, final String accountid, final String filename) throws IOException, ClassNotFoundException {
        // Returns true only after the file is fully written. It stays false when external storage
        // is unavailable. IO failures are thrown instead.
        boolean flag = false;

        // 1. 查看外部文件目录是否存在

        final File dir = mContext.getExternalFilesDir("bike_data");
        if (dir != null && dir.exists()) {
            // 创建保存目录
            File saveDir = new File(dir, mUser.getUserId() + "/" + accountid);
            // Creates <userId>/<accountid> on first use, so the file can be created below.
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }

            // The prefix is the md5 of imei + userId + date. Any older file for the same start,
            // saved under another end suffix, is replaced.
            final String key = filename.split("-")[0];
            // 删除已经存在的
            String[] children = saveDir.list();
            // saveDir.list() can return null if the folder could not be created or listed.
            int len = children.length;

            for (int i = 0; i < len; i++) {
                String child = children[i];
                // Matches on the prefix plus the dash, so a prefix that merely starts the same way
                // does not count.
                if (child.startsWith(key + "-")) {
                    File childFile = new File(saveDir, child);
                    childFile.delete();
                    // Drops the memory entry for the deleted file so later lookups cannot return
                    // points whose file is gone.
                    mLatLngCache.remove(child);
                    // Stops after the first match, so at most one older file is removed per write.
                    break;
                }
            }

            // 2. 如果存在缓存文件，先删除原文件在背创建新文件
            final File file = new File(saveDir, filename);
            // Also covers a file with exactly the same name, which the prefix loop may already
            // have deleted.
            if (file != null && file.exists()) {
                file.delete();
            }

            // 3. 创建新文件
            file.createNewFile();

            // 4. 写入新文件
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            // 写入文件
            oos.writeObject(list);

            // 5. 关闭流
            oos.close();
            fos.close();
            // Reached only if every write and close above succeeded.
            flag = true;
        }

        return flag;
    }

    /**
     * 写入硬盘线程
     */
    class WriteThread extends Thread {

        private String imei;

        private String fileName;

        private UICallbackListener<LinkedList<LatLng>> callback;

        private ArrayList<BikeSpot> spots;

        /**
         * Holds the filtered spots and the cache key for a single network result.
         */
        public WriteThread(final String imei, final String fileName, final ArrayList<BikeSpot> spots, final UICallbackListener<LinkedList<LatLng>> callback) {
            this.imei = imei;
            this.fileName = fileName;
            this.callback = callback;
            this.spots = spots;
        }

        @Override
        public void run() {
            try {
                // The write result and any exception only reach the log. The steps below run
                // whether or not the file was saved.
                write(spots, this.imei, this.fileName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Conversion happens on this worker thread, so the UI callback receives a ready list.
            final LinkedList<LatLng> latLngs = transformToLatLng(spots);
            Log.d(TAG, "write in thread");
            // Caching in memory before the callback means a repeat fetchSpot for this key is
            // answered at once, even if the disk write failed.
            mLatLngCache.put(fileName, latLngs);
            callback.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "write in runOnUIThread");
                    callback.handleSuccess(latLngs);
                }
            });
        }

    }

    /**
     * 读取硬盘线程
     */
    class ReadThread extends Thread {

        private String imei;

        private String fileName;

        private UICallbackListener<LinkedList<LatLng>> callback;

        /**
         * Reads one cached spot file and reports its points, or reports an error.
         */
        public ReadThread(final String imei, final String fileName, final UICallbackListener<LinkedList<LatLng>> callback) {
            this.imei = imei;
            this.fileName = fileName;
            this.callback = callback;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // Only sets this thread's interrupt flag. The reads that follow do not check it here.
            interrupt();
            // 设置优先级
            setPriority(MAX_PRIORITY);
            // 获取优先级
            getPriority();
            // 获取数据
            ArrayList<BikeSpot> spots = null;
            try {
                // Reads <userId>/<imei>/<fileName> from the "bike_data" folder, the same path that
                // write() and checkSpotCacheIsExists use.
                spots = (ArrayList<BikeSpot>) FileUtils.readObject(mContext, "bike_data", mUser.getUserId() + "/" + imei + "/" + fileName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // When the file cannot be read or holds nothing, the caller gets DATA_ERROR.
            if (spots != null) {
                // On success, the points are stored under the file name so the next fetchSpot is
                // answered from memory.
                final LinkedList<LatLng> latLngs = transformToLatLng(spots);
                Log.d(TAG, "read in thread");
                mLatLngCache.put(fileName, latLngs);
                callback.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "read in runOnUIThread");
                        callback.handleSuccess(latLngs);
                    }
                });
            } else {
                // dispatchError comes from the base class and receives the same UI callback.
                dispatchError(callback, ErrorCode.DATA_ERROR);
            }
        }
    }

    /**
     * Returns two corners of the points' bounding box: (maxLat, minLng) first, then (minLat,
     * maxLng). For (30,120) and (31,121), the result is (31,120) and (30,121).
     */
    public static List<LatLng> fetchMaxMin(List<LatLng> latLngsList) {
        double maxX = Double.MIN_VALUE;
        double maxY = Double.MIN_VALUE;
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;

        int size = latLngsList.size();

        for (int i = 0; i < size; i++) {
            LatLng l = latLngsList.get(i);
            double x = l.latitude;
            double y = l.longitude;
            // x is latitude and y is longitude, so maxX is the northernmost value and minY the
            // westernmost.
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
        }
        List<LatLng> rult = new ArrayList<>();
        // With an empty list, the loop never runs and the starting sentinel values are returned as
        // is.
        rult.add(new LatLng(maxX, minY));
        rult.add(new LatLng(minX, maxY));
        return rult;
    }

    /**
     * Runs entirely on a new background thread and returns at once. Results are only logged and
     * recorded in the segment table.
     */
    public void upLoadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both DAO cleanup calls run before the segments are read, so their effects shape
                // which segments get uploaded.
                mSegmentDao.deleteTrack();
                mSegmentDao.deleteUploadedTrack();
                // Nothing is sent when this returns null or an empty list.
                List<TrackSegmentDto> segmentDtoList = mSegmentDao.getAllTracks();
                if (segmentDtoList != null && segmentDtoList.size() > 0) {
                    int length = segmentDtoList.size();
                    for (int i = 0; i < length; i++) {
                        final TrackSegmentDto trackSegmentDto = segmentDtoList.get(i);
                        SpotUploadRequestNew request = new SpotUploadRequestNew();
                        request.setDistance(trackSegmentDto.getTotalDistanceStr());
                        request.setTimeLen(trackSegmentDto.timeLen);
                        request.setMaxSpeed(trackSegmentDto.getMaxSpeedStr());
                        request.setAvgSpeed(trackSegmentDto.getAvgSpeedStr());
                        request.setMaxAltitude(trackSegmentDto.maxAltitude);
                        request.setCalorie(trackSegmentDto.getCalStr());
                        request.setStartTime(trackSegmentDto.startTime);
                        request.setEndTime(trackSegmentDto.endTime);
                        request.setDate(trackSegmentDto.date);
                        // Points are loaded per segment by segmentId and turned into the request's
                        // string form before sending.
                        List<TrackSpotDto> spotDtoList = mSpotDao.getTrackPointsBySegmentId(trackSegmentDto.segmentId);
                        request.transformPointToString(spotDtoList);
                        // One request is issued per segment without waiting for earlier replies,
                        // so the replies may arrive in any order.
                        excute(request, new TypeToken<SimpleData>() {
                                },
                                new HttpCallbackListener<SimpleData>() {
                                    @Override
                                    public void onSuccess(SimpleData result) {
                                        // Only a successful reply marks the segment uploaded and
                                        // saves it. On error the flag is left unchanged.
                                        trackSegmentDto.isUpload = 1;
                                        mSegmentDao.updateTrack(trackSegmentDto);
                                        Log.i(BikeDataService.class.getSimpleName(), "success");
                                    }

                                    @Override
                                    public void onError(ErrorCode error) {
                                        Log.i(BikeDataService.class.getSimpleName(), "error");
                                    }
                                });
                    }
                }
            }
        }).start();

    }
}
