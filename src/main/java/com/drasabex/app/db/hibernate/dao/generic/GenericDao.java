package com.drasabex.app.db.hibernate.dao.generic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drasabex.app.db.hibernate.HibernateDao;
import com.drasabex.app.db.hibernate.helper.EntityDbHelper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The one DAO implementation. Its entity type is the type argument that a subclass gives, e.g.
 * {@code OrderDao extends GenericDao<Order>}; the table and columns come from that class.
 */
public class GenericDao<T> implements HibernateDao.GenericDao<T> {
    private final SQLiteOpenHelper helper;
    /**
     * Must have a no-argument constructor, since map creates entities with newInstance.
     */
    private final Class<T> entityClass;
    private final String table;
    /**
     * Maps each column name to its field. map reads _id into idField and every other column
     * through this map.
     */
    private final Map<String, Field> columns;
    /**
     * May be null, and insert then leaves the entity's id unset.
     */
    private final Field idField;

    @SuppressWarnings("unchecked")
    public GenericDao(SQLiteOpenHelper helper) {
        this.helper = helper;
        // A plain new GenericDao<X>(helper) has Object as its superclass, not a parameterised
        // type, so this cast throws ClassCastException. Only a subclass with a concrete type
        // argument, such as LogDao, works.
        this.entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        this.table = EntityDbHelper.tableName(entityClass);
        this.columns = EntityDbHelper.columns(entityClass);
        this.idField = EntityDbHelper.idField(entityClass);
    }

    @Override
    public List<T> query(String[] columns, String selection, String[] selectionArgs, String groupBy,
                         String having, String orderBy, String limit) {
        // When columns is non-null only those columns are read, and the fields of the other
        // columns keep their defaults.
        return map(helper.getReadableDatabase().query(table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit));
    }

    @Override
    public List<T> rawQuery(String sql, String[] selectionArgs) {
        return map(helper.getReadableDatabase().rawQuery(sql, selectionArgs));
    }

    @Override
    public long insert(T entity) {
        // SQLiteDatabase.insert returns -1 on failure instead of throwing. In that case the
        // entity's id is left untouched.
        long rowId = helper.getWritableDatabase().insert(table, null, values(entity));
        if (rowId != -1 && idField != null) {
            try {
                // The entity takes its new row id, as callers read getId() right after an insert.
                idField.set(entity, idField.getType() == String.class ? (Object) String.valueOf(rowId) : (int) rowId);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return rowId;
    }

    @Override
    public void insertAll(List<T> entities) {
        // getWritableDatabase returns the same open database to each insert, so all of them run
        // inside this transaction.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (T entity : entities) {
                insert(entity);
            }
            // endTransaction rolls back unless this line was reached, so an exception from any
            // insert discards the whole list.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void update(T entity) {
        // The id is matched as text, so a null id becomes "null" and updates no row.
        helper.getWritableDatabase().update(table, values(entity), "_id=?", new String[]{String.valueOf(get(idField, entity))});
    }

    @Override
    public void updateAll(List<T> entities) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (T entity : entities) {
                update(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void delete(Object id) {
        helper.getWritableDatabase().delete(table, "_id=?", new String[]{String.valueOf(id)});
    }

    @Override
    public void delete(List<T> entities) {
        // Not wrapped in a transaction, so a failure partway through leaves the earlier rows
        // deleted.
        for (T entity : entities) {
            delete(get(idField, entity));
        }
    }

    @Override
    public void execSql(String sql, Object[] bindArgs) {
        // Null is sent to the one-argument execSQL, because the two-argument form does not accept
        // null bindArgs.
        if (bindArgs == null) {
            helper.getWritableDatabase().execSQL(sql);
        } else {
            helper.getWritableDatabase().execSQL(sql, bindArgs);
        }
    }

    private ContentValues values(T entity) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            Object value = get(column.getValue(), entity);
            // Null becomes NULL, Boolean becomes 1 or 0, Float and Double become double, other
            // numbers become long, and anything else becomes its toString text; for example true
            // -> 1 and 2.5f -> 2.5.
            if (value == null) {
                values.putNull(column.getKey());
            } else if (value instanceof Boolean) {
                values.put(column.getKey(), (Boolean) value ? 1 : 0);
            } else if (value instanceof Double || value instanceof Float) {
                values.put(column.getKey(), ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(column.getKey(), ((Number) value).longValue());
            } else {
                values.put(column.getKey(), value.toString());
            }
        }
        return values;
    }

    private List<T> map(Cursor cursor) {
        List<T> result = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                // Reflection failures become IllegalStateException, and the finally block still
                // closes the cursor.
                T entity = entityClass.newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String name = cursor.getColumnName(i);
                    // Columns with no matching field, such as aliases or joined columns, are
                    // skipped.
                    Field field = name.equals("_id") ? idField : columns.get(name);
                    // NULL cells are skipped, so the field keeps the value its constructor gave
                    // it.
                    if (field != null && !cursor.isNull(i)) {
                        set(field, entity, cursor, i);
                    }
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static void set(Field field, Object entity, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> type = field.getType();
        // Field types not listed here are left unset. A value that values() wrote as toString text
        // is not read back.
        if (type == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (type == double.class || type == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else if (type == float.class || type == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else if (type == boolean.class || type == Boolean.class) {
            // Matches values(), which stores booleans as 1 or 0. Any non-zero value reads as true.
            field.set(entity, cursor.getInt(index) != 0);
        }
    }

    /**
     * Wraps IllegalAccessException so that callers have no checked exception to handle. Nothing in
     * this class calls setAccessible.
     */
    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
