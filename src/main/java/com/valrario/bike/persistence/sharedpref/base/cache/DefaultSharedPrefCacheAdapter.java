/*
 * Identity adapter for caches whose stored entity has the same type as the value: both transforms
 * return their argument unchanged, so subclasses only supply the entity type.
 */
package com.valrario.bike.persistence.sharedpref.base.cache;

import com.valrario.bike.persistence.base.cache.ICacheEntityAdapter;

public abstract class DefaultSharedPrefCacheAdapter<T> implements ICacheEntityAdapter<T, T> {
    @Override
    public T transformFromEntity(T entity) {
        return entity;
    }

    @Override
    public T transformToEntity(T t) {
        return t;
    }
}
