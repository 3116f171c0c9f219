/*
 * Holds one person hired into a task as a serializable object: ids, name, avatar, credit, level,
 * status, a creation time, a work address text, a separate Address location, and state, content
 * and result texts. Only status has a setter, so it is the one field callers can change after
 * construction.
 */
package com.cytano.youhuobusiness.bean;

import com.cytano.youhuobusiness.bean.base.BaseModel;

/**
 * 任务中录用的人员
 */
public class Employee extends BaseModel {

    private int uid;
    private int gid;
    private String uname;
    private String avatar;
    private int credit;
    private int level;
    private int status;
    private int ctime;
    private String work_address;
    /**
     * location is a full Address object, while work_address is only text, so the two can differ or
     * either can be null.
     */
    private Address location;
    private int state;
    private String content;
    private String result;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUid() {
        return uid;
    }

    public int getGid() {
        return gid;
    }

    public String getUname() {
        return uname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCredit() {
        return credit;
    }

    public int getLevel() {
        return level;
    }

    public int getStatus() {
        return status;
    }

    public int getCtime() {
        return ctime;
    }

    public String getWork_address() {
        return work_address;
    }

    public Address getLocation() {
        return location;
    }

    public int getState() {
        return state;
    }

    public String getContent() {
        return content;
    }

    public String getResult() {
        return result;
    }
}
