/*
 * Describes one language choice by name, an int flag and a short code, plus whether it is
 * currently selected.
 */
package com.mitatra.model;

public class LanguageSelectedModel {
    private boolean isLanguageSelected;
    private String languageName;
    private int languageFlag;
    private String languageCode;

    /**
     * The only constructor fills name, flag and code from its arguments, with shortName becoming
     * languageCode; isLanguageSelected is not set here and starts false, so callers turn it on
     * afterwards with setLanguageSelected.
     */
    public LanguageSelectedModel(String name, int flag, String shortName) {
        this.languageName = name;
        this.languageFlag = flag;
        this.languageCode = shortName;
    }

    public boolean isLanguageSelected() {
        return isLanguageSelected;
    }

    public void setLanguageSelected(boolean languageSelected) {
        isLanguageSelected = languageSelected;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public int getLanguageFlag() {
        return languageFlag;
    }

    public void setLanguageFlag(int languageFlag) {
        this.languageFlag = languageFlag;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
