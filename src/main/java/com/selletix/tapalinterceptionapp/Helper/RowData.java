/*
 * Holds one string of text; the tag and subtitle setters accept a value but store nothing.
 */
package com.selletix.tapalinterceptionapp.Helper;

public class RowData{
    String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTag(String tag) {
    }

    public void setSubtitle(String subtitle) {

    }
}
