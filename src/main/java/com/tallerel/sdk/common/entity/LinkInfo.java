/*
 * Immutable pair of the hint link's target url and its display text, both fixed by the
 * constructor.
 */
package com.tallerel.sdk.common.entity;

/**
 * Config part for the panel's hint link.
 */
public class LinkInfo {

    private final String url;
    private final String text;

    public LinkInfo(String url, String text) {
        this.url = url;
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }
}
