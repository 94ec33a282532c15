/*
 * Keeps user profiles in a memory map backed by a persistent DAO, and fetches user data over HTTP.
 * Lookups check the map first, then fall back to the DAO and fill the map from it. fetchUserInfo
 * saves the returned info and totals through ProfileDetailDao and copies the user's fields into
 * the AppState singleton as the current session. fetchUserPhoto batches profile requests for many
 * uids. It uses mFetchingUser to skip any uid whose request is still in flight, and saves each
 * returned profile to both the map and the DAO.
 */
package com.valrario.bike.service.mine.info;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.application.AppState;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.bike.persistence.sharedpref.user.UserProfileDao;
import com.valrario.bike.service.base.HttpCacheService;
import com.valrario.bike.service.base.listener.HttpCallbackListener;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.mine.info.UserInfoRequest;
import com.valrario.bike.transport.http.model.request.mine.info.UserPhotoReques;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.mine.info.User;
import com.valrario.bike.transport.http.model.response.mine.info.UserProfile;
import com.valrario.bike.transport.http.model.response.mine.info.UserResponse;

import java.util.HashMap;
import java.util.HashSet;

/**
 * UserService
 *
 */
public class UserService extends HttpCacheService {
	/**
	 * Memory cache keyed by user id. It is filled from the DAO on lookup, from fetchUserPhoto
	 * results and from updateUserProfile.
	 */
	private HashMap<String, UserProfile> mUserProfile = new HashMap<String, UserProfile>();
	/**
	 * Uids with a profile request in flight. Each is added before sending and removed on error or
	 * when its profile arrives.
	 */
	private HashSet<String> mFetchingUser = new HashSet<String>();
	
	private UserProfileDao mUserProfileDao = PersistenceManager.getInstance()
			.getUserProfileDao();

	private TypeToken<Data<ArrayData<UserProfile>>> mProfileType = new TypeToken<Data<ArrayData<UserProfile>>>() {
	};
	/**
	 * Created lazily on the first setCache call, using the inherited mContext.
	 */
	private ProfileDetailDao mProfileDetailDao;

	public UserService(Context context) {
		super(context);
	}

    /**
     * Returns null when neither the map nor the DAO has the uid. A DAO hit is stored under the
     * profile's own getUserid(), not under the uid argument.
     */
    public UserProfile getUserProfileInCache(String uid) {
        UserProfile profile = mUserProfile.get(uid);
        if(profile == null) {
            profile = mUserProfileDao.getUser(uid);
            if(profile != null) {
                mUserProfile.put(profile.getUserid(), profile);
            }
        }
        return profile;
    }

	/**
	 * Writes to the DAO and to mUserProfile, so the in-memory entry matches what was saved.
	 */
	public void updateUserProfile(UserProfile user) {
		mUserProfileDao.saveUser(user);
		mUserProfile.put(user.getUserid(), user);
	}

	/** 设置缓存 */
	private void setCache(UserResponse userResponse) {
		if (mProfileDetailDao == null) {
			mProfileDetailDao = ProfileDetailDao.getInstance(mContext);
		}
		mProfileDetailDao.dataSave(userResponse.getInfo());
		mProfileDetailDao.dataSave(userResponse.getTotal());
	}
	/** 设置会话 */
	private void setSession(User user) {
		AppState.getInstance().setUserId(user.getUserId());
		AppState.getInstance().setNickname(user.getNickname());
		AppState.getInstance().setHeight(user.getHeight());
		AppState.getInstance().setWeight(user.getWeight());
		AppState.getInstance().setSignature(user.getSignature());
		AppState.getInstance().setGender(user.getGender());
		AppState.getInstance().setPhoto(user.getPhoto());
		// Birthday is held as text and parsed to an int. Null or empty skips the setter, and a
		// non-numeric string makes Integer.valueOf throw NumberFormatException.
		if (!TextUtils.isEmpty(user.getBirthday())) {
			AppState.getInstance().setBirthday(Integer.valueOf(user.getBirthday()).intValue());
		}
	}

	public void fetchUserInfo(UserInfoRequest request,
			final UICallbackListener<Data<UserResponse>> callbackListener) {
		excute(request, new TypeToken<Data<UserResponse>>() {

		}, new HttpCallbackListener<Data<UserResponse>>() {
			@Override
			public void onError(ErrorCode error) {

			}

			@Override
			public void onSuccess(Data<UserResponse> data) {
				// 缓存用户信息，设置用户session
				if (data.getCode() == 1 && data.getData() != null) {
					UserResponse userResponse = data.getData();
					User user = userResponse.getInfo();
					// Caching runs before setSession. A null getInfo() reaches both calls
					// unchecked.
					setCache(userResponse);
					setSession(user);
				}
			}
		}, callbackListener);
	}

    public void fetchUserPhoto(final UserPhotoReques request,
			final UICallbackListener<Data<ArrayData<UserProfile>>> callbackListener) {
		// Walks from the end so that remove(i) does not shift indices still to be visited.
		// Example: uids [a, b, c] with b in flight leaves [a, c], and marks a and c as in flight.
		for (int i = request.getUIds().size() - 1; i >= 0; i--) {
			if (mFetchingUser.contains(request.getUIds().get(i))) {
				request.getUIds().remove(i);
			} else {
				mFetchingUser.add(request.getUIds().get(i));
			}
		}
		// Rebuilds the request's uid field from the pruned list, so it must run after the loop.
		request.buildUids();

		excute(request, mProfileType,
				new HttpCallbackListener<Data<ArrayData<UserProfile>>>() {
					@Override
					public void onError(ErrorCode error) {
						// Releases every uid that was sent, so a later call can ask for them
						// again.
						for (String uid : request.getUIds()) {
							mFetchingUser.remove(uid);
						}
					}

					@Override
					public void onSuccess(Data<ArrayData<UserProfile>> data) {
						if (data.getData() == null
								|| data.getData().getList() == null) {
							for (String uid : request.getUIds()) {
								mFetchingUser.remove(uid);
							}
							return;
						}
						// Each returned profile goes to the map and the DAO and is released from
						// the in-flight set.
						for (UserProfile profile : data.getData().getList()) {
							mUserProfile.put(profile.getUserid(), profile);
							mUserProfileDao.saveUser(profile);
							mFetchingUser.remove(profile.getUserid());
						}
					}
				}, callbackListener);
	}

}
