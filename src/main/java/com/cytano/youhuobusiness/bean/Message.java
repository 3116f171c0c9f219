/*
 * Holds one message as a serializable object: id, title, content, creation time, read status and
 * push type.
 */
package com.cytano.youhuobusiness.bean;

import com.cytano.youhuobusiness.bean.base.BaseModel;

/**
 * 消息；status 0 未读 1 已读
 */
public class Message extends BaseModel {

    private Integer id;
    private String title;
    private String content;
    private int ctime;
    /**
     * status is boxed, so it can be null as well as 0 or 1, and setStatus is the only way to
     * change it after construction.
     */
    private Integer status;
    private int push_type;

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getCtime() {
        return ctime;
    }

    public Integer getStatus() {
        return status;
    }

    public int getPush_type() {
        return push_type;
    }
}
