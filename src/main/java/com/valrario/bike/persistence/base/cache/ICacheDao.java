/*
 * Contract for loading cached data by string parameters and saving it back.
 */
package com.valrario.bike.persistence.base.cache;

import java.util.HashMap;

public interface ICacheDao<T>{
    public T loadCacheData(HashMap<String,String> params);
    public void saveCahceData(T datas);
}
