package com.tallerel.sdk.common.entity;

/**
 * Config part for the notice that the help entry shows.
 */
public class NoticeInfo {

    private final String title;
    private final String content;

    public NoticeInfo(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
