/*
 * One log row as plain fields; EntityDbHelper names its table log_info from @Table and maps type
 * and content to TEXT columns.
 */
package com.drasabex.app.entity;

import com.drasabex.app.db.hibernate.annotation.Table;

/**
 * One row of the local log: its type ("流程事件", "错误事件", ...), text and time in milliseconds.
 */
@Table(name = "log_info")
public class LogEntity {
    int id;
    String type;
    String content;
    /**
     * A long, so sqlType gives it an INTEGER column, which holds the full millisecond count.
     */
    long time;

    public LogEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
