package com.tallerel.sdk.common.entity;

/**
 * The customer service: its name and the contact the panel copies.
 */
public class ServiceInfo {

    private final String name;
    private final String contact;

    public ServiceInfo(String name, String contact) {
        this.name = name;
        this.contact = contact;
    }

    public String getName() {
        return name;
    }

    public String getContact() {
        return contact;
    }
}
