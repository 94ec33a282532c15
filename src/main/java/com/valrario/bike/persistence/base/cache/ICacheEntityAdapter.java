/*
 * Converts between a stored entity type E and another form B, both ways.
 */
package com.valrario.bike.persistence.base.cache;

public interface ICacheEntityAdapter<E,B>
{
    public Class<E> getEntityType();
    public B transformFromEntity(E enti);
    public E transformToEntity(B base);
}
