/*
 * Layers cache-first and cache-after-fetch loading on top of the HTTP calls it inherits. The two
 * fetch...OrCahce methods ask the CacheListener for an in-memory copy first, then the DAO that
 * PersistenceManager returns for the adapter's entity type, and go to the network only when both
 * are empty; the adapter converts between stored entities (T) and response data (J). Database
 * reads, and the save in fetchCacheDataOnNoNetwork, run on new background threads, and cached
 * results reach the UI through UICallbackListener.runOnUIThread. Successful network results are
 * converted and saved, and onGetCacheDataFromHttp passes them to the caller so it can keep its own
 * copy.
 */
package com.valrario.bike.service.base;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.persistence.base.cache.ICacheDao;
import com.valrario.bike.persistence.base.cache.ICacheEntityAdapter;
import com.valrario.bike.service.base.listener.HttpCallbackListener;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.base.ARequest;
import com.valrario.bike.transport.http.model.request.base.BasePageRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.base.data.sub.PageData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 从缓存中获取数据,或者获取到数据后缓存数据
 */
public class HttpCacheService extends HttpCommonService {

	private final PersistenceManager mPersistenceManager = PersistenceManager.getInstance();

	public HttpCacheService(Context context) {
		super(context);
	}

	/**
	 * Copies the list and sets nextStart and hasNext to 0, so cached list data always looks like
	 * one complete page to the UI.
	 */
	private <J> Data<PageData<J>> buildPageCahceData(ArrayList<J> cacheData) {
		Data<PageData<J>> data = new Data<PageData<J>>();

		PageData<J> pageData = new PageData<J>();

		pageData.setNextStart(0);
		pageData.setHasNext(0);
		pageData.setList(new ArrayList<J>(cacheData));

		data.setCode(1);
		data.setData(pageData);

		return data;
	}

	/**
	 * Unlike the page variant, the list is used as given and no paging fields are set.
	 */
	private <J> Data<ArrayData<J>> buildCahceData(ArrayList<J> cacheData) {
		Data<ArrayData<J>> data = new Data<ArrayData<J>>();

		ArrayData<J> arrayData = new ArrayData<J>();
		arrayData.setList(cacheData);

		data.setCode(1);
		data.setData(arrayData);

		return data;
	}

	private <J> Data<J> buildCahceData(J cacheData) {
		Data<J> data = new Data<J>();

		data.setCode(1);
		data.setData(cacheData);

		return data;
	}

	/**
	 * 断网时。根据缓存接口获取缓存中的数据，并返回给界面；联网时获取数据并缓存
	 * 
	 * @param request
	 *            请求参数
	 * @param adapter
	 *            缓存接口
	 * @param requestTypeToken
	 *            请求参数。用于解析数据
	 * @param cacheListener
	 *            缓存接口
	 * @param uiCallbackListener
	 *            数据返回到 UI界面，需要传递此参数
	 */
	public <A extends ICacheEntityAdapter<T, J>, K extends ARequest, J, T> void fetchCacheDataOnNoNetwork(final K request, final A adapter,
			TypeToken<Data<J>> requestTypeToken, final CacheListener<Data<J>> cacheListener, final UICallbackListener<Data<J>> uiCallbackListener) {
		// 如果是未连接网络。调用从缓存中获取数据的接口 ;否则从网络获取数据
		if (!isNetConnected()) {
			// The DAO read is done off the calling thread; fetchDataFromCache then posts the
			// result or the error back to the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					fetchDataFromCache(adapter, cacheListener, uiCallbackListener);
				}
			}).start();
		} else {
			excute(request, requestTypeToken, new HttpCallbackListener<Data<J>>() {
				@Override
				public void onSuccess(final Data<J> response) {
					// The save runs on its own thread while onGetCacheDataFromHttp is called at
					// once, so the cache may not hold the new data yet when the listener runs.
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (response.isSuccess() && response.getData() != null) {
								ICacheDao<T> cacheDao = mPersistenceManager.getCacheDao(adapter.getEntityType());
								if (cacheDao != null) {
									cacheDao.saveCahceData(adapter.transformToEntity(response.getData()));
								}
							}
						};
					}).start();

					cacheListener.onGetCacheDataFromHttp(response);
				}

				// Nothing is done here on failure; the UI listener is also handed to excute.
				@Override
				public void onError(ErrorCode errorCode) {
				}
			}, uiCallbackListener);
		}
	}

	/**
	 * 先从内存、再从数据库获取缓存的列表数据；都没有时联网获取，第一页的数据返回后写入缓存
	 * 
	 * @param request
	 *            分页请求参数
	 * @param adapter
	 *            缓存接口
	 * @param requestTypeToken
	 *            请求参数。用于解析数据
	 * @param cacheListener
	 *            缓存接口
	 * @param callbackListener
	 *            数据返回到 UI界面，需要传递此参数
	 */
	protected <A extends ICacheEntityAdapter<T, J>, K extends BasePageRequest, J, T> void fetchListDataOrCahce(final K request, final A adapter,
			TypeToken<Data<PageData<J>>> requestTypeToken, final CacheListener<Data<PageData<J>>> cacheListener,
			final UICallbackListener<Data<PageData<J>>> callbackListener) {
		// 如果内存中已有缓存的数据，则直接返回内存中的数据给界面
		// 如果内存中没有缓存，则从数据库中获取
		if (cacheListener.getCacheFromMemory(request) != null) {
			// getCacheFromMemory is called twice, once to test and once to deliver, and
			// handleSuccess runs on the caller's thread, not via runOnUIThread.
			callbackListener.handleSuccess(cacheListener.getCacheFromMemory(request));
		} else {
			new Thread(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					// If no DAO exists for the entity type, neither the cache nor the network path
					// runs and no listener is called.
					final ICacheDao<ArrayList<T>> cacheDao = mPersistenceManager.getCacheDao(adapter.getEntityType());
					if (cacheDao != null) {
						ArrayList<T> cacheData = (ArrayList<T>) cacheDao.loadCacheData(cacheListener.getCacheParams());
						// An empty stored list counts as no cache, so the request goes to the
						// network.
						if (cacheData != null && !cacheData.isEmpty()) {
							ArrayList<J> transformedData = new ArrayList<J>();
							for (T entity : cacheData) {
								transformedData.add(adapter.transformFromEntity(entity));
							}
							final Data<PageData<J>> cahceData = buildPageCahceData(transformedData);

							// Both callbacks are posted together so the cache listener sees the
							// data before the UI handles it, both on the UI thread.
							callbackListener.runOnUIThread(new Runnable() {
								@Override
								public void run() {
									cacheListener.onGetCacheDataFromDB(cahceData);
									callbackListener.handleSuccess(cahceData);
								}
							});

						} else {
							// excute is started from this background thread; its results arrive
							// through the listener below and through callbackListener.
							excute(request, requestTypeToken, new HttpCallbackListener<Data<PageData<J>>>() {
								@SuppressWarnings("unchecked")
								@Override
								public void onSuccess(Data<PageData<J>> httpResult) {
									// Only a non-empty first page (start 0) is written to the
									// cache; e.g. a page at start 20 is shown but never saved, and
									// onGetCacheDataFromHttp is not called for it.
									if (request.getStart() == 0 && httpResult.isSuccess() && httpResult.getData() != null
											&& httpResult.getData().getList() != null && httpResult.getData().getList().size() > 0) {
										final ICacheDao<ArrayList<T>> cacheDao = mPersistenceManager.getCacheDao(adapter.getEntityType());

										ArrayList<T> entitys = new ArrayList<T>();
										for (J j : httpResult.getData().getList()) {
											T transformToEntity = adapter.transformToEntity(j);
											entitys.add(transformToEntity);
										}
										if (cacheDao != null) {
											// Each item is converted to an entity before the whole
											// list is saved as one cache entry.
											cacheDao.saveCahceData(entitys);
										}
										cacheListener.onGetCacheDataFromHttp(httpResult);
									}

								}

								@Override
								public void onError(ErrorCode errorCode) {
								}
							}, callbackListener);
						}
					}

				}
			}).start();

		}
	}

	/**
	 * 先从内存、再从数据库获取缓存的数据；都没有时联网获取，数据返回后写入缓存
	 * 
	 * @param request
	 *            请求参数。缓存用到
	 * @param adapter
	 *            缓存接口
	 * @param typeToken
	 *            请求参数。用于解析数据
	 * @param cacheListener
	 *            缓存接口
	 * @param callbackListener
	 *            数据返回到 UI界面，需要传递此参数
	 */
	protected <A extends ICacheEntityAdapter<T, J>, K extends ARequest, J, T> void fetchDataOrCahce(final K request, final A adapter,
			TypeToken<Data<J>> typeToken, final CacheListener<Data<J>> cacheListener, final UICallbackListener<Data<J>> callbackListener) {

		// Same order as the list variant: memory copy, then a single stored entity, then the
		// network.
		if (cacheListener.getCacheFromMemory(request) != null) {
			callbackListener.handleSuccess(cacheListener.getCacheFromMemory(request));
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ICacheDao<T> cacheDao = mPersistenceManager.getCacheDao(adapter.getEntityType());

					if (cacheDao != null) {
						T cacheData = cacheDao.loadCacheData(cacheListener.getCacheParams());
						if (cacheData != null) {
							// A stored entity is converted back to response data and wrapped with
							// code 1 before delivery.
							final Data<J> cahceData = buildCahceData(adapter.transformFromEntity(cacheData));

							callbackListener.runOnUIThread(new Thread(new Runnable() {
								@Override
								public void run() {
									cacheListener.onGetCacheDataFromDB(cahceData);
									callbackListener.handleSuccess(cahceData);
								}
							}));

						} else {
							excute(request, typeToken, new HttpCallbackListener<Data<J>>() {
								@Override
								public void onSuccess(Data<J> httpResult) {
									// Only a successful response with data is converted and saved,
									// and only then is onGetCacheDataFromHttp called.
									if (httpResult.isSuccess() && httpResult.getData() != null) {
										ICacheDao<T> cacheDao = mPersistenceManager.getCacheDao(adapter.getEntityType());

										if (cacheDao != null) {
											cacheDao.saveCahceData(adapter.transformToEntity(httpResult.getData()));
										}
										cacheListener.onGetCacheDataFromHttp(httpResult);
									}

								}

								@Override
								public void onError(ErrorCode errorCode) {
								}
							}, callbackListener);
						}
					}

				}

			}).start();

		}
	}

	/**
	 * 从缓存中获取数据
	 * 
	 * @param adapter
	 *            缓存接口
	 * @param cacheListener
	 *            缓存接口
	 * @param callbackListener
	 *            数据返回到 UI界面，需要传递此参数
	 */
	protected <A extends ICacheEntityAdapter<T, J>, T, J> void fetchDataFromCache(final A adapter, final CacheListener<Data<J>> cacheListener,
			final UICallbackListener<Data<J>> callbackListener) {

		// Runs on the calling thread; if there is no DAO or no cached entity, the UI listener gets
		// NETWORK_ERROR, as this runs only offline.
		ICacheDao<T> cacheDao = this.mPersistenceManager.getCacheDao(adapter.getEntityType());

		if (cacheDao != null) {
			T t = cacheDao.loadCacheData(cacheListener.getCacheParams());

			// A null entity falls through to the NETWORK_ERROR below; the return after posting
			// keeps a found entity from also reporting an error.
			if (t != null) {
				final Data<J> cahceData = buildCahceData(adapter.transformFromEntity(t));

				callbackListener.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						cacheListener.onGetCacheDataFromDB(cahceData);
						callbackListener.handleSuccess(cahceData);
					}
				});
				return;
			}
		}
		dispatchError(callbackListener, ErrorCode.NETWORK_ERROR);
	}

	/**
	 * No-op defaults for CacheListener: getCacheFromMemory returns null, so the memory step always
	 * falls through, and getCacheParams gives a new empty map on each call. As an inner class it
	 * needs an enclosing HttpCacheService instance to be created.
	 */
	public class BaseCacheListener<T> implements CacheListener<T> {

		@Override
		public void onGetCacheDataFromDB(T cacheData) {

		}

		@Override
		public void onGetCacheDataFromHttp(T httpResult) {

		}

		@Override
		public T getCacheFromMemory(ARequest request) {
			return null;
		}

		@Override
		public HashMap<String, String> getCacheParams() {
			return new HashMap<String, String>();
		}
	}

	/**
	 * 需要使用缓存功能的时候，使用此接口的功能
	 */
	public interface CacheListener<T> {

		/**
		 * 从DB中获取缓存后，将数据返回到UI
		 */
		void onGetCacheDataFromDB(T cacheData);

		/**
		 * 从网络获取数据后，此方法的作用是将数据做缓存
		 */
		void onGetCacheDataFromHttp(T httpResult);

		/**
		 * 查看是否已经在内存中有缓存的数据
		 * 
		 * @return 若返回null，则表示缓存中并没有数据
		 */
		T getCacheFromMemory(ARequest request);

		/**
		 * 获取缓存的数据时，需要传递的参数
		 */
		HashMap<String, String> getCacheParams();
	}

}
