/*
 * One time range with a type label, written as start_time, end_time and type. The values are
 * doubles, and the setters store them as given. Keeping start before end is up to the caller.
 */
package com.baidu.tzeditor.bean.datafw;

import com.google.gson.annotations.SerializedName;

public class MaterialReq {
    @SerializedName("start_time")
    private double startTime;

    @SerializedName("end_time")
    private double endTime;

    private String type;

    public double getEndTime() {
        return endTime;
    }

    public double getStartTime() {
        return startTime;
    }

    public String getType() {
        return type;
    }

    public void setEndTime(double endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }

    public void setType(String type) {
        this.type = type;
    }

}
