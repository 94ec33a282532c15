/*
 * Fetches pages of friends for three queries: nearby, the friend list and the ranking. Each method
 * hands its request to the inherited excute, together with one shared TypeToken, an inner HTTP
 * listener and the caller's UI listener. All three results have the same shape, a Data wrapping a
 * PageData of FriendBean, so a single token field serves every call.
 */
package com.valrario.bike.service.mine.friends;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.HttpCallbackListener;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.mine.friends.FriendListRequest;
import com.valrario.bike.transport.http.model.request.mine.friends.FriendNearbyRequest;
import com.valrario.bike.transport.http.model.request.mine.friends.FriendRankRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.PageData;
import com.valrario.bike.transport.http.model.response.mine.friends.FriendBean;

public class FriendService extends HttpCommonService {

	/**
	 * An anonymous subclass, so Gson keeps the full generic type Data<PageData<FriendBean>> at
	 * runtime, which a plain Class would lose to erasure. It holds no per-call state, so the three
	 * fetch methods share one instance.
	 */
	private TypeToken<Data<PageData<FriendBean>>> mFirendType = new TypeToken<Data<PageData<FriendBean>>>() {
	};
	
	public FriendService(Context context) {
		super(context);
	}

	/**
	 * The service keeps nothing from the result. The caller receives it through callbackListener,
	 * as passed to excute.
	 */
	public void fetchNearbyFriend(FriendNearbyRequest request, final UICallbackListener<Data<PageData<FriendBean>>> callbackListener) {
		excute(request, mFirendType, new HttpCallbackListener<Data<PageData<FriendBean>>>() {
			
			@Override
			public void onSuccess(Data<PageData<FriendBean>> data) {
				
			}
			@Override
			public void onError(ErrorCode error) {
				
			}
		}, callbackListener);
	}
	
	/**
	 * Same request path and result type as fetchNearbyFriend; only the request class differs.
	 */
	public void fetchFriendList(FriendListRequest request, final UICallbackListener<Data<PageData<FriendBean>>> callbackListener) {
		excute(request, mFirendType, new HttpCallbackListener<Data<PageData<FriendBean>>>() {
			
			@Override
			public void onSuccess(Data<PageData<FriendBean>> data) {
				
			}
			@Override
			public void onError(ErrorCode error) {
				
			}
		}, callbackListener);
	}

    /**
     * Same request path and result type as the other two fetches; only the request class differs.
     */
    public void fetchFriendRank(FriendRankRequest request, final UICallbackListener<Data<PageData<FriendBean>>> callbackListener) {
        excute(request, mFirendType, new HttpCallbackListener<Data<PageData<FriendBean>>>() {
            @Override
            public void onSuccess(Data<PageData<FriendBean>> data) {

            }

            @Override
            public void onError(ErrorCode error) {

            }
        }, callbackListener);
    }
}
