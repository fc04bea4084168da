package com.tallerel.sdk.common.core;

import com.tallerel.sdk.common.entity.LinkInfo;
import com.tallerel.sdk.common.entity.NoticeInfo;
import com.tallerel.sdk.common.entity.ServiceInfo;
import com.tallerel.sdk.common.entity.TaskInfo;

/**
 * The parts of the server config that the float window shows. Each part is null until the SDK's
 * login sets it.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();
    private TaskInfo taskInfo;
    private LinkInfo linkInfo;
    private NoticeInfo noticeInfo;
    private ServiceInfo serviceInfo;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    /**
     * 1 when tasks are on. Callers check getTaskInfo() first.
     */
    public int getTaskSwitch() {
        return taskInfo.getTaskSwitch();
    }

    public int getRank() {
        return taskInfo.getRank();
    }

    public LinkInfo getLinkInfo() {
        return linkInfo;
    }

    public void setLinkInfo(LinkInfo linkInfo) {
        this.linkInfo = linkInfo;
    }

    public NoticeInfo getNoticeInfo() {
        return noticeInfo;
    }

    public void setNoticeInfo(NoticeInfo noticeInfo) {
        this.noticeInfo = noticeInfo;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }
}
