/*
 * Branding settings for the form; ShakeActivity uses the title as its window title.
 */
package com.syvinor.shake.internal.data;

public class LocalBranding {

    private final String title;

    public LocalBranding(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
