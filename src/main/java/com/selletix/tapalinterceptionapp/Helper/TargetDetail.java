/*
 * Holds one row of target figures as four strings, so counts and percentage are displayed exactly
 * as supplied rather than computed.
 */
package com.selletix.tapalinterceptionapp.Helper;

public class TargetDetail {
    /**
     * A target value of exactly "Total" marks the summary row that TargetDetailsAdapter2 renders
     * in bold.
     */
    String target,assigned,achieved,percentage;

    public String getAchieved() {
        return achieved;
    }

    public String getAssigned() {
        return assigned;
    }

    public String getTarget() {
        return target;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setAchieved(String achieved) {
        this.achieved = achieved;
    }

    public void setAssigned(String assigned) {
        this.assigned = assigned;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

}
