package com.drasabex.app.db.hibernate.dao;

/**
 * The DAO type that the screens hold; the same API as QueryDao.
 */
public interface GenericDao<T> extends QueryDao<T> {
}
