/*
 * Holds one report entry's name, sort order, code, description and option list, each exposed
 * through a getter and setter pair.
 */
package com.selletix.tapalinterceptionapp.Helper;

public class ReportEntry {
    private String name;
    /**
     * A plain int that reads 0 when unset; nothing in this class sorts by it.
     */
    private int order;
    private String code;
    private String[] options;

    public String getName() {
        return this.name;
    }

    public int getOrder() {
        return order;
    }


    public String getCode() {
        return code;
    }

    /**
     * Returns the stored array itself, so a caller that edits its elements changes this entry too.
     */
    public String[] getOptions() {
        return options;
    }

    public String getDescription() {
        return description;
    }

    private String description;

    public void setName(String name) {

        this.name=name;
    }


    public void setOrder(int order) {

        this.order=order;
    }

    public void setCode(String code) {

        this.code=code;
    }

    public void setComment(String comment) {

    }

    public void setHint(String hint) {

    }

    public void setOptions(String[] options) {
        // Stores the caller's array reference, so later changes the caller makes to that array
        // show up here.
        this.options=options;
    }

    public void setDescription(String description) {
        this.description=description;
    }


}
