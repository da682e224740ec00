package com.selletix.tapalinterceptionapp.Helper;

/**
 * Label and code pair. Both stay null until set.
 */
public class LookupItem {
    String label;
    String code;

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    public void setLabel(String label1) {

        this.label=label1;
    }

    public void setCode(String code1) {

        this.code=code1;
    }
}
