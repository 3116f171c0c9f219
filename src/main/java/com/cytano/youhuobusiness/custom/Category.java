/*
 * Presents a named group of activities as one flat list, with the group name as a header row ahead
 * of its items.
 */
package com.cytano.youhuobusiness.custom;

import com.cytano.youhuobusiness.bean.Active;

import java.util.ArrayList;

/**
 * 活动分类
 *
 */

public class Category {
    private ArrayList<Active> mCategoryItem = new ArrayList<Active>();
    private String mCategoryName;

    public Category(String mCategroyName) {
        this.mCategoryName = mCategroyName;
    }

    public String getmCategoryName() {
        return mCategoryName;
    }

    public void addItem(Active active) {
        mCategoryItem.add(active);
    }

    /**
     * Position 0 returns the header name and position n returns item n-1. With three activities,
     * position 3 returns the last one; position 4 throws.
     */
    public Object getItem(int pPosition) {
        if (pPosition == 0) {
            return mCategoryName;
        }
        return mCategoryItem.get(pPosition - 1);
    }

    /**
     * The extra one is the header row, so an empty category reports 1.
     */
    public int getItemCount() {
        return mCategoryItem.size() + 1;
    }
}
