// Stand-in for the TikTok Business SDK: a named event with properties; not the real library.
package com.tiktok.appevents.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class TTBaseEvent {
    public final String eventName;
    public final Map<String, Object> properties;
    /**
     * Only toString shows this id here; the real SDK sends it with the event so TikTok can
     * deduplicate events.
     */
    private final String eventId;

    protected TTBaseEvent(String eventName, String eventId, Map<String, Object> properties) {
        this.eventName = eventName;
        this.eventId = eventId;
        this.properties = properties;
    }

    public static Builder newBuilder(String eventName, String eventId) { return new Builder(eventName, eventId); }

    public static class Builder {
        private final String eventName, eventId;
        private final Map<String, Object> properties = new LinkedHashMap<>();

        Builder(String eventName, String eventId) {
            this.eventName = eventName;
            this.eventId = eventId;
        }

        public Builder addProperty(String key, Object value) { properties.put(key, value); return this; }
        public TTBaseEvent build() { return new TTBaseEvent(eventName, eventId, new LinkedHashMap<>(properties)); }
    }

    @Override public String toString() {
        return "TTBaseEvent{" + eventName + (eventId == null || eventId.isEmpty() ? "" : " id=" + eventId) + ", " + properties + "}";
    }
}
