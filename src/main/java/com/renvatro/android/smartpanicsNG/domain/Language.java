/*
 * Immutable pair of a language's display name and its code, both fixed at construction and exposed
 * only through getters.
 */
package com.renvatro.android.smartpanicsNG.domain;

/**
 * An app language: its display name and its code ("es", "en-us", ...).
 */
public class Language {

    private final String language;
    private final String code;

    public Language(String language, String code) {
        this.language = language;
        this.code = code;
    }

    public String getLanguage() {
        return language;
    }

    public String getCode() {
        return code;
    }
}
