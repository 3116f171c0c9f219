/*
 * Holds a merchant company's profile as a serializable object with getters only: name, icon, logo,
 * scope, address, phone, account text and one int count.
 */
package com.cytano.youhuobusiness.bean;

import com.cytano.youhuobusiness.bean.base.BaseModel;

/**
 * 商家公司；account 为余额文本
 */
public class Company extends BaseModel {

    private String cname;
    private String icon;
    private String logo;
    private String scope;
    private String address;
    private String phone;
    private String account;
    /**
     * all is a plain int, so it reads 0 when never set, unlike the string fields, which stay null.
     */
    private int all;

    public String getCname() {
        return cname;
    }

    public String getIcon() {
        return icon;
    }

    public String getLogo() {
        return logo;
    }

    public String getScope() {
        return scope;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getAccount() {
        return account;
    }

    public int getAll() {
        return all;
    }
}
