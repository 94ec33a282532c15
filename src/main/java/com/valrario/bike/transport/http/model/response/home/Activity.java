package com.valrario.bike.transport.http.model.response.home;

/**
 * One row of the activity list; actType is an ActType type, activityStatus 0 while open.
 * showDivide is set by the list for the row layout.
 */
public class Activity {
    private int activityId;
    private String activityName;
    private String coverPic;
    private String actType;
    private String target;
    private String prize;
    private String address;
    private String price;
    private int activityStatus;
    private String countdown;
    private boolean showDivide;

    public int getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public String getActType() {
        return actType;
    }

    public String getTarget() {
        return target;
    }

    public String getPrize() {
        return prize;
    }

    public String getAddress() {
        return address;
    }

    public String getPrice() {
        return price;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public String getCountdown() {
        return countdown;
    }

    public boolean isShowDivide() {
        return showDivide;
    }

    public void setShowDivide(boolean showDivide) {
        this.showDivide = showDivide;
    }
}
