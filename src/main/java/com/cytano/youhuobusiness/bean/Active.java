/*
 * Holds one task as a serializable data object: its title, cover, keyword, content, status, three
 * second-based times, wage, quota, sign and view counts, and two lists of places. Only status has
 * a setter, so it is the one field callers can change after the object is built.
 */
package com.cytano.youhuobusiness.bean;

import com.cytano.youhuobusiness.bean.base.BaseModel;
import java.util.List;

/**
 * 任务；时间为秒
 */
public class Active extends BaseModel {

    private int id;
    private String title;
    private String cover;
    private String keyword;
    private String content;
    private int status;
    private int add_time;
    private int work_time;
    private int work_over;
    private int wage;
    /**
     * quota and sign are boxed, so they can be null, while the int fields read 0 when never set.
     */
    private Integer quota;
    private Integer sign;
    private int views;
    /**
     * ActiveDetailFragment shows address as the work places and material as the material places,
     * and it calls size() on each, so both must be non-null before a task reaches it.
     */
    private List<Address> address;
    private List<Address> material;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public int getAdd_time() {
        return add_time;
    }

    public int getWork_time() {
        return work_time;
    }

    public int getWork_over() {
        return work_over;
    }

    public int getWage() {
        return wage;
    }

    public Integer getQuota() {
        return quota;
    }

    public Integer getSign() {
        return sign;
    }

    public int getViews() {
        return views;
    }

    public List<Address> getAddress() {
        return address;
    }

    public List<Address> getMaterial() {
        return material;
    }
}
