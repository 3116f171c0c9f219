/*
 * Holds the heading text of one group in a two-level list; ActiveDetailFragment sets it to a place
 * count.
 */
package com.cytano.youhuobusiness.bean;

import com.cytano.youhuobusiness.bean.base.BaseModel;

/**
 * 二级列表的分组
 */
public class Group extends BaseModel {

    private String groupName;

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }
}
