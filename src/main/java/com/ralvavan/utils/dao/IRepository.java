package com.ralvavan.utils.dao;

import java.util.List;

/**
 * A store of objects of one kind: read by criteria or id, saved, deleted.
 *
 * @param <A> the kind of object stored
 */
public interface IRepository<A>
{
    /**
     * The criteria give the WHERE text and its bound values.
     */
    List<A> find(ObjectCriteria criteria);

    List<A> getAll();

    boolean save(A obj);

    boolean delete(A obj);

    A findOneById(String id);

    A create();
}
