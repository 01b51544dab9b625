/*
 * Groups under one action ID an operate type, the page event that triggers it and a list of
 * ActionInfo entries, and is collected by PageInfo in its actionsForPage list.
 */
package cn.prirator.magazinegirl.model;

import java.util.ArrayList;

/**
 * @description:操作事件
 * 
 */
public class OperateActionList {

    /**
     * Sets nothing, so every field, including the action list, is null until its setter runs.
     */
    public OperateActionList() {

    }

    /**
     * 操作事件ID
     */
    private String actionID;

    /**
     * 操作事件类型
     */
    private ConstEnum.OperateType opType;

    /**
     * 事件触发类型
     */
    private ConstEnum.PageEventType pageEvent;

    /**
     * 动作列表
     */
    private ArrayList<ActionInfo> actionInfoes;

    public String getActionID() {
        return actionID;
    }

    public void setActionID(String actionID) {
        this.actionID = actionID;
    }

    public ConstEnum.OperateType getOpType() {
        return opType;
    }

    public void setOpType(ConstEnum.OperateType opType) {
        this.opType = opType;
    }

    public ConstEnum.PageEventType getPageEvent() {
        return pageEvent;
    }

    public void setPageEvent(ConstEnum.PageEventType pageEvent) {
        this.pageEvent = pageEvent;
    }

    public ArrayList<ActionInfo> getActionInfoes() {
        return actionInfoes;
    }

    /**
     * Stores the given list itself rather than a copy.
     */
    public void setActionInfoes(ArrayList<ActionInfo> actionInfoes) {
        this.actionInfoes = actionInfoes;
    }
}
