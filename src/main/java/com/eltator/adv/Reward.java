/*
 * Mutable holder for the outcome of a rewarded ad: success flag, reward name, amount and task ID,
 * each with a plain getter and setter. Until set, the fields keep Java defaults: false, null, 0.0f
 * and null.
 */
package com.eltator.adv;

/**
 * 用户获取的奖励
 */
public class Reward {
    /**
     * 是否获取成功
     */
    private boolean isSuccess;
    /**
     * 奖励名称
     */
    private String name;
    /**
     * 奖励数量
     */
    private float amount;
    /**
     * 任务ID
     */
    private String taskId;


    public float getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public String getTaskId() {
        return taskId;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
