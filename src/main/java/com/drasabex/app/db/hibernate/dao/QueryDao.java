/*
 * generic.GenericDao implements this interface. delete and update find a row by comparing _id with
 * the id's String.valueOf text.
 */
package com.drasabex.app.db.hibernate.dao;

import java.util.List;

/**
 * Reads and writes the rows of one entity table. Rows are keyed on the entity's "id" field, stored
 * as the column "_id".
 */
public interface QueryDao<T> {

    /**
     * SQLiteDatabase.query on the entity's table, each row mapped to a new entity.
     */
    List<T> query(String[] columns, String selection, String[] selectionArgs, String groupBy,
                  String having, String orderBy, String limit);

    /**
     * Runs a select and maps every row to a new entity.
     */
    List<T> rawQuery(String sql, String[] selectionArgs);

    /**
     * Inserts the entity without its id and returns the new row's id (-1 on failure).
     */
    long insert(T entity);

    /**
     * Inserts each entity as insert does, all in one transaction, so an exception keeps none of
     * them.
     */
    void insertAll(List<T> entities);

    /**
     * Rewrites every column of the row whose _id is the entity's id.
     */
    void update(T entity);

    /**
     * Updates each entity as update does, inside one transaction.
     */
    void updateAll(List<T> entities);

    /**
     * Deletes the row whose _id equals String.valueOf(id). An id that matches no row deletes
     * nothing.
     */
    void delete(Object id);

    /**
     * Deletes each entity's row by its id field, one statement at a time and outside any
     * transaction.
     */
    void delete(List<T> entities);

    /**
     * Runs SQL that returns no rows. A null bindArgs means the statement takes no parameters.
     */
    void execSql(String sql, Object[] bindArgs);
}
