/*
 * Adds no behaviour. The nested interface only re-exports dao.GenericDao, which generic.GenericDao
 * implements, so DaoFactory can return DAOs under this name.
 */
package com.drasabex.app.db.hibernate;

/**
 * Holder of the DAO type that the order screens import.
 */
public final class HibernateDao {

    private HibernateDao() {
    }

    /**
     * The same API as dao.GenericDao, under the name the order screens use.
     */
    public interface GenericDao<T> extends com.drasabex.app.db.hibernate.dao.GenericDao<T> {
    }
}
