// Stand-in for the TikTok Business SDK: standard event names; not the real library.
package com.tiktok.appevents.base;

public enum EventName {
    ACHIEVE_LEVEL("AchieveLevel"), CREATE_ROLE("CreateRole"), LOGIN("Login"),
    REGISTRATION("Registration"), PURCHASE("Purchase");

    private final String name;

    EventName(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
