package com.IxmeRex.sdk_android.models.enums;

/**
 * toString() is the language code that Utilities.setLocal makes a Locale of.
 */
public enum Language {
    VIETNAMESE("vi"),
    ENGLISH("en"),
    THAI("th");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
