/*
 * Mutable holder for one intercepted item, with text fields for identifiers, people, subject,
 * status, remarks and dates, and int counts for priority, quantity and pages. Each setter stores
 * its value unchanged and each getter returns the last stored value. No field is checked or
 * converted, so callers decide the text format of dates and numbers. Fields that were never set
 * read as null for strings and 0 for ints.
 */
package com.selletix.tapalinterceptionapp.Helper;

public class InterceptedItem {
    private String remarks;
    private String referenceNumber;
    private String subject;
    /**
     * A plain int, so an item whose priority was never set reports 0.
     */
    private int priority;
    /**
     * Both dates stay as caller-supplied text; nothing here parses them or enforces a format.
     */
    private String dateReceived;
    private String dateSent;
    private String status;
    private String trackingNumber;

    public String getRemarks() {
        return remarks;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getSubject() {
        return subject;
    }

    public int getPriority() {
        return priority;
    }

    public String getDateReceived() {
        return dateReceived;
    }
    public String getDateSent() {
        return dateSent;
    }

    public String getStatus() {
        return status;
    }
    public String getTrackingNumber() {
        return trackingNumber;
    }




    public int getQuantity() {
        return quantity;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getRecipientName() {
        return recipientName;
    }


    /**
     * These fields sit below their getters; Java resolves fields by name anywhere in the class, so
     * this order changes nothing.
     */
    private int quantity;
    private String senderName;
    private String recipientName;
    /**
     * Page count is separate from quantity; neither is derived from the other here.
     */
    private int pages;

    public int getPages() {
        return pages;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setDateReceived(String dateReceived) {
        this.dateReceived = dateReceived;
    }

    public void setDateSent(String dateSent) {
        this.dateSent = dateSent;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public void setUnusedValue(String subCatName) {

    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
}
