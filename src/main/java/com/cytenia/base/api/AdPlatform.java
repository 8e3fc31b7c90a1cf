/*
 * Ad platforms, each with the lower-case name that getValue returns.
 */
package com.cytenia.base.api;

public enum AdPlatform {
    ADMOB("admob"),
    MAX("max");

    private final String value;

    AdPlatform(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
