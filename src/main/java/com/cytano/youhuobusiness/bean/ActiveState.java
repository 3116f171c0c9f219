/*
 * Maps numeric state ids 1 to 6 to enum constants and their display names, one id per constant.
 * Each constant stores its id and name at construction. Two static lookups compare a given id
 * against every constant in declaration order.
 */
package com.cytano.youhuobusiness.bean;

public enum ActiveState {
    APPLY(1,"申请"),REJECT(2,"拒绝"),
    PASS(3,"同意"),RECEIVE(4,"领物料"),
    SIGNIN(5,"签到"),FINISH(6,"已完成");
    private String name;
    private int id;
    ActiveState(int id, String name){
        this.name = name;
        this.id = id;
    }

    /**
     * Returns the empty string, not null, for any id outside 1 to 6; for example, 7 or 0 yields
     * "".
     */
    public static String getNameById(int id){
        String result = "";
        if (id == ActiveState.APPLY.id) result = ActiveState.APPLY.name;
        else if (id == ActiveState.REJECT.id) result = ActiveState.REJECT.name;
        else if (id == ActiveState.PASS.id) result = ActiveState.PASS.name;
        else if (id == ActiveState.RECEIVE.id) result = ActiveState.RECEIVE.name;
        else if (id == ActiveState.SIGNIN.id) result = ActiveState.SIGNIN.name;
        else if (id == ActiveState.FINISH.id) result = ActiveState.FINISH.name;
        return result;
    }

    /**
     * Returns null for an unknown id, so callers must null-check before using the result. For
     * example, 4 returns RECEIVE and 9 returns null.
     */
    public static ActiveState getStateById(int id){
        ActiveState result = null;
        if (id == ActiveState.APPLY.id) result = ActiveState.APPLY;
        else if (id == ActiveState.REJECT.id) result = ActiveState.REJECT;
        else if (id == ActiveState.PASS.id) result = ActiveState.PASS;
        else if (id == ActiveState.RECEIVE.id) result = ActiveState.RECEIVE;
        else if (id == ActiveState.SIGNIN.id) result = ActiveState.SIGNIN;
        else if (id == ActiveState.FINISH.id) result = ActiveState.FINISH;
        return result;
    }

}
