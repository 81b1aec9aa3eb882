/*
 * A plain record of one evaluation, with getters and setters and no logic of its own.
 */
package com.drasabex.app.entity;

/**
 * A company's evaluation of the driver: createTime is the server's creation stamp (the paging
 * cursor), time its display form.
 */
public class Evaluation {
    String companyName;
    String content;
    /**
     * Held as the String the server sent; nothing in this class parses or compares it.
     */
    String createTime;
    String time;
    String serialNo;
    /**
     * An int, so it is 0 until set; EntityDbHelper would store it as level INTEGER.
     */
    int level;

    public Evaluation() {
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

}
