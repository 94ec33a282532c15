/*
 * Loads home recommendations from the network when connected and serves them from a RecommendDao
 * cache when not. A response for today's date replaces the cache, while a response for any other
 * date is appended to it, so the cache can gather pages over several requests. Offline, the cached
 * list is wrapped in a Data that looks like a final page, and an empty cache becomes a network
 * error.
 */
package com.valrario.bike.service.recommend;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.persistence.sharedpref.recommend.RecommendDao;
import com.valrario.bike.service.base.HttpCacheService;
import com.valrario.bike.service.base.listener.HttpCallbackListener;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.home.HomeV3DataRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.home.NewHomeV3Data;

import java.util.ArrayList;
import java.util.List;

public class RecommendService extends HttpCacheService {
    /**
     * Created in the constructor from the same context. It stores a List of NewHomeV3Data under
     * the TypeToken used throughout.
     */
    private RecommendDao mRecommendDao;

    public RecommendService(Context context) {
        super(context);
        mRecommendDao = new RecommendDao(context);
    }

    public void getRecommendList(final HomeV3DataRequest request,
                                 final UICallbackListener callbackListener) {
        if (isNetConnected()) {
            excute(request, new TypeToken<Data<ArrayData<NewHomeV3Data>>>() {
            }, new HttpCallbackListener<Data<ArrayData<NewHomeV3Data>>>() {
                @Override
                public void onSuccess(Data<ArrayData<NewHomeV3Data>> data) {
                    ArrayList recommendList = data.getData().getList();
                    // Example: today's request returns 10 items, so the cache is cleared and holds
                    // those 10. A later request for another date that returns 8 items makes it 18.
                    if (DateUtils.todayDate().equals(request.getDate())) {
                        Object cacheObj = mRecommendDao.getList(new TypeToken<List<NewHomeV3Data>>() {
                        });
                        if (cacheObj != null) {
                            // Clears before saving so that today's result is not mixed with older
                            // entries. If the response list is null, the cache is left empty.
                            mRecommendDao.clearCache();
                        }
                        if (recommendList != null) {
                            mRecommendDao.saveInfo(recommendList, new TypeToken<List<NewHomeV3Data>>() {
                            });
                        }
                    } else {
                        // Other dates extend whatever is cached instead of replacing it.
                        List cacheList = (List) mRecommendDao.getList(new TypeToken<List<NewHomeV3Data>>() {
                        });
                        if (recommendList != null) {
                            // with nothing cached yet, this page starts the cache
                            if (cacheList == null) {
                                cacheList = new ArrayList();
                            }
                            cacheList.addAll(recommendList);
                            mRecommendDao.saveInfo(cacheList, new TypeToken<List<NewHomeV3Data>>() {
                            });
                        }
                    }
                }

                @Override
                public void onError(ErrorCode error) {
                    callbackListener.handleError(error);
                }
            }, callbackListener);
        } else {
            // The offline path sends no request and calls the UI listener directly.
            Object cacheObj = mRecommendDao.getList(new TypeToken<List<NewHomeV3Data>>() {
            });
            Data data = buidDataForUi(cacheObj);
            if (data == null) {
                callbackListener.handleError(ErrorCode.NETWORK_ERROR);
            } else {
                callbackListener.handleSuccess(data);
            }
        }
    }

    /**
     * Returns null when nothing is cached. Otherwise it returns code 1 with hasNext and nextStart
     * set to 0, so the UI sees no further page to load. cacheObj is cast to ArrayList, which
     * matches the list type saved above.
     */
    private Data buidDataForUi(Object cacheObj) {
        Data data = new Data();
        if (cacheObj != null) {
            ArrayData arrayData = new ArrayData();
            ArrayList homeV3DataArrayList = (ArrayList) cacheObj;
            arrayData.setList(homeV3DataArrayList);
            arrayData.setHasNext(0);
            arrayData.setNextStart(0);
            data.setData(arrayData);
            data.setCode(1);
        } else {
            data = null;
        }
        return data;
    }

}
