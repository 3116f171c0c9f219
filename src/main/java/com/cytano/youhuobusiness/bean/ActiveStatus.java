/*
 * Maps numeric status ids to display names through a single name lookup. Unlike ActiveState, two
 * constants share an id, so ids do not identify constants one-to-one.
 */
package com.cytano.youhuobusiness.bean;

/**
 1 - 申请中
 2 - 已驳回
 3 - 已通过
 4 - 招募中
 5 - 已撤回
 6 - 领物料 / 工作中
 7 - 已完成
 */
public enum ActiveStatus {

    APPLY(1,"申请中"),REJECT(2,"已驳回"),
    PASS(3,"已通过"),RECRUIT(4,"招募中"),
    RECALL(5,"已撤回"), RECEIVE(6,"领物料"),
    /**
     * WORKING reuses id 6 from RECEIVE.
     */
    WORKING(6,"工作中"),FINISH(7,"已完成");

    private String name;
    private int id;

    ActiveStatus(int id, String name){
        this.name = name;
        this.id = id;
    }

    /**
     * Tests run in declaration order and stop at the first match, so id 6 returns RECEIVE's name
     * and never WORKING's. Ids outside 1 to 7 return "".
     */
    public static String getNameById(int id){
        String result = "";
        if (id == APPLY.id) result = APPLY.name;
        else if (id == REJECT.id) result = REJECT.name;
        else if (id == PASS.id) result = PASS.name;
        else if (id == RECRUIT.id) result = RECRUIT.name;
        else if (id == RECALL.id) result = RECALL.name;
        else if (id == RECEIVE.id) result = RECEIVE.name;
        else if (id == WORKING.id) result = WORKING.name;
        else if (id == FINISH.id) result = FINISH.name;
        return result;
    }


}
