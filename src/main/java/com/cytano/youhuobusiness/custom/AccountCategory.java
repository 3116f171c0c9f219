/*
 * Presents a named group of accounts as one flat list, with the group name as a header row ahead
 * of its items.
 */
package com.cytano.youhuobusiness.custom;

import com.cytano.youhuobusiness.bean.MAccount;

import java.util.ArrayList;

/**
 * 账户分类
 *
 */

public class AccountCategory {
    private ArrayList<MAccount> mCategoryItem = new ArrayList<MAccount>();
    private String mCategoryName;

    public AccountCategory(String mCategroyName) {
        this.mCategoryName = mCategroyName;
    }

    public String getmCategoryName() {
        return mCategoryName;
    }

    public void addItem(MAccount mAccount) {
        mCategoryItem.add(mAccount);
    }

    /**
     * Position 0 is the header name and position n is item n-1. With two accounts, position 2
     * returns the second account; position 3 throws IndexOutOfBoundsException.
     */
    public Object getItem(int pPosition) {
        if (pPosition == 0) {
            return mCategoryName;
        }
        return mCategoryItem.get(pPosition - 1);
    }

    /**
     * Adds one for the header row, so an empty group still counts 1.
     */
    public int getItemCount() {
        return mCategoryItem.size() + 1;
    }
}
