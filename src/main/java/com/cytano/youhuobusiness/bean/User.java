/*
 * Holds the logged-in user as a serializable object: name, password and token strings, profile
 * fields, and counters for level, credit, task and verify.
 */
package com.cytano.youhuobusiness.bean;

import com.cytano.youhuobusiness.bean.base.BaseModel;

/**
 * 登录用户（登录返回的字段及 /user/info 的字段）
 */
public class User extends BaseModel {

    /**
     * No getter is declared for uid, so no other class can read it through this type's methods.
     */
    private int uid;
    private String uname;
    private String upass;
    private String token;
    private String nick;
    private String avatar;
    private String phone;
    private int level;
    private int credit;
    private int task;
    private int verify;

    public String getUname() {
        return uname;
    }

    public String getUpass() {
        return upass;
    }

    public String getToken() {
        return token;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public int getLevel() {
        return level;
    }

    public int getCredit() {
        return credit;
    }

    public int getTask() {
        return task;
    }

    public int getVerify() {
        return verify;
    }
}
