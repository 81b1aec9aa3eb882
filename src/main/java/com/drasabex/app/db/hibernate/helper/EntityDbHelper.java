/*
 * Creates SQLite tables from plain entity classes by reflection. onCreate builds one CREATE TABLE
 * per class from tableName and columns. onUpgrade drops every listed table and calls onCreate
 * again, so any version change leaves all tables empty. The static tableName, columns and idField
 * give other code the same names and fields, so rows it reads or writes line up with this schema.
 */
package com.drasabex.app.db.hibernate.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drasabex.app.db.hibernate.annotation.Column;
import com.drasabex.app.db.hibernate.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates one table per entity class from the entity's fields, and creates them again when the
 * schema version changes. The "id" field is the integer key "_id"; every other instance field is
 * a column named by @Column or by the field name in snake_case.
 */
public class EntityDbHelper extends SQLiteOpenHelper {
    private final Class<?>[] entityClasses;

    public EntityDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version, Class<?>[] entityClasses) {
        super(context, name, factory, version);
        this.entityClasses = entityClasses;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> entityClass : entityClasses) {
            // For Order the statement begins with zz_order and _id, then gains ", order_id TEXT,
            // is_new INTEGER, status TEXT" and so on, one piece per column, and is closed with a
            // parenthesis.
            StringBuilder sql = new StringBuilder("CREATE TABLE " + tableName(entityClass)
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Map.Entry<String, Field> column : columns(entityClass).entrySet()) {
                sql.append(", ").append(column.getKey()).append(' ').append(sqlType(column.getValue().getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<?> entityClass : entityClasses) {
            // The version numbers are never looked at, so every upgrade loses every stored row.
            db.execSQL("DROP TABLE IF EXISTS " + tableName(entityClass));
        }
        onCreate(db);
    }

    public static String tableName(Class<?> entityClass) {
        Table table = entityClass.getAnnotation(Table.class);
        return table != null ? table.name() : snakeCase(entityClass.getSimpleName());
    }

    /**
     * The columns other than _id, by column name, in field order.
     */
    public static Map<String, Field> columns(Class<?> entityClass) {
        Map<String, Field> columns = new LinkedHashMap<String, Field>();
        for (Field field : entityClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // id is left out because _id is already the key; statics and transients are never
            // stored.
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.getName().equals("id")) {
                continue;
            }
            // Lets callers read and set package-private entity fields through the returned Field.
            field.setAccessible(true);
            Column column = field.getAnnotation(Column.class);
            // A second field mapping to the same name replaces the first one's Field but keeps its
            // place in the map.
            columns.put(column != null ? column.name() : snakeCase(field.getName()), field);
        }
        return columns;
    }

    public static Field idField(Class<?> entityClass) {
        try {
            // Inherited fields are not searched; a class without its own id field gives null.
            Field field = entityClass.getDeclaredField("id");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == float.class || type == Double.class || type == Float.class) {
            return "REAL";
        }
        // Every other type, such as int, long or boolean, becomes INTEGER; LogEntity.time, a long,
        // is one.
        return "INTEGER";
    }

    private static String snakeCase(String name) {
        StringBuilder result = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (Character.isUpperCase(c)) {
                // No underscore goes before the first letter, so DriverTrace gives driver_trace
                // and companyId gives company_id; digits stay put, so pickupPhone1 gives
                // pickup_phone1.
                if (result.length() > 0) {
                    result.append('_');
                }
                result.append(Character.toLowerCase(c));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
