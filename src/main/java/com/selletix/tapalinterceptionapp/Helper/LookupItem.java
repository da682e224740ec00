/*
 * Label and code pair kept as package-visible strings; setters store values unchanged, and unset
 * fields read null.
 */
package com.selletix.tapalinterceptionapp.Helper;

public class LookupItem {
    String label;
    String code;

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    public void setLabel(String label) {

        this.label=label;
    }

    public void setCode(String code) {

        this.code=code;
    }
}
