// Stand-in for the TikTok Business SDK: one purchased content item; not the real library.
package com.tiktok.appevents.contents;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Setters store values under snake_case keys in an insertion-ordered map; build copies it, so
 * later setter calls leave built params unchanged.
 */
public class TTContentParams {
    final Map<String, Object> fields;

    private TTContentParams(Map<String, Object> fields) { this.fields = fields; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final Map<String, Object> fields = new LinkedHashMap<>();

        private Builder() {}

        public Builder setContentId(String id) { fields.put("content_id", id); return this; }
        public Builder setContentCategory(String category) { fields.put("content_category", category); return this; }
        public Builder setBrand(String brand) { fields.put("brand", brand); return this; }
        public Builder setPrice(float price) { fields.put("price", price); return this; }
        public Builder setQuantity(int quantity) { fields.put("quantity", quantity); return this; }
        public Builder setContentName(String name) { fields.put("content_name", name); return this; }
        public TTContentParams build() { return new TTContentParams(new LinkedHashMap<>(fields)); }
    }

    @Override public String toString() { return fields.toString(); }
}
