// Stand-in for the TikTok Business SDK: the Purchase event; not the real library.
package com.tiktok.appevents.contents;

import com.tiktok.appevents.base.EventName;
import com.tiktok.appevents.base.TTBaseEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Setters fill an ordered property map that build copies; setContents keeps each item's field map
 * uncopied, and the event id is empty.
 */
public class TTPurchaseEvent extends TTBaseEvent {
    private TTPurchaseEvent(Map<String, Object> properties) {
        super(EventName.PURCHASE.toString(), "", properties);
    }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final Map<String, Object> properties = new LinkedHashMap<>();

        private Builder() {}

        public Builder setDescription(String description) { properties.put("description", description); return this; }
        public Builder setCurrency(TTContentsEventConstants.Currency currency) { properties.put("currency", currency.name()); return this; }
        public Builder setValue(float value) { properties.put("value", value); return this; }
        public Builder setContentType(String type) { properties.put("content_type", type); return this; }

        public Builder setContents(TTContentParams... contents) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (TTContentParams c : contents) list.add(c.fields);
            properties.put("contents", list);
            return this;
        }

        public TTPurchaseEvent build() { return new TTPurchaseEvent(new LinkedHashMap<>(properties)); }
    }
}
