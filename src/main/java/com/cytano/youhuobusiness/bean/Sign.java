/*
 * Holds one sign-up for a task as a serializable object: user and task ids, name, avatar, credit,
 * level and status, all readable only through getters.
 */
package com.cytano.youhuobusiness.bean;

import com.cytano.youhuobusiness.bean.base.BaseModel;

/**
 * 任务的报名
 */
public class Sign extends BaseModel {

    /**
     * uid and status are boxed and may be null, unlike gid, credit and level, which read 0 when
     * never set.
     */
    private Integer uid;
    private int gid;
    private String uname;
    private String avatar;
    private int credit;
    private int level;
    private Integer status;

    public Integer getUid() {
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

    public Integer getStatus() {
        return status;
    }
}
