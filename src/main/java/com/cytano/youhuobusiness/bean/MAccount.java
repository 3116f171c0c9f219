/*
 * Holds one account entry's display data in private fields: cover, money as text, title, type,
 * keyword and two integer work fields. It is a plain mutable bean with one setter and one getter
 * per field. It adds no logic beyond what BaseModel provides.
 */
package com.cytano.youhuobusiness.bean;

import com.cytano.youhuobusiness.bean.base.BaseModel;

/**
 * 账户
 *
 */

public class MAccount extends BaseModel {

    /**
     * Until set, String fields stay null and int fields stay 0. Getters return them unchanged, so
     * callers must handle null text.
     */
    private String cover;
    private String money;
    private int work_time;
    private String title;
    private int type;
    private String keyword;
    private int work_over;

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setWork_time(int work_time) {
        this.work_time = work_time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setWork_over(int work_over) {
        this.work_over = work_over;
    }

    public String getCover() {
        return cover;
    }

    public String getMoney() {
        return money;
    }

    public int getWork_time() {
        return work_time;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getWork_over() {
        return work_over;
    }
}
