package com.tallerel.sdk.common.entity;

/**
 * Config part for tasks: taskSwitch 1 turns them on; rank is the user's task rank.
 */
public class TaskInfo {

    private final int taskSwitch;
    private final int rank;

    public TaskInfo(int taskSwitch, int rank) {
        this.taskSwitch = taskSwitch;
        this.rank = rank;
    }

    public int getTaskSwitch() {
        return taskSwitch;
    }

    public int getRank() {
        return rank;
    }
}
