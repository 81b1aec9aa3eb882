/*
 * Runtime retention lets this annotation be read by reflection on entity fields while fields are
 * mapped to columns.
 */
package com.drasabex.app.db.hibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the column of a field whose name does not give it (the default is the field name in
 * snake_case, and "_id" for the field "id").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * Required, since no default value is given.
     */
    String name();
}
