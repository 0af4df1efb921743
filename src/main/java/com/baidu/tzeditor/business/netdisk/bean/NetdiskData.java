/*
 * Gson model for a net disk listing page that wraps NetdiskBaseBean entries with paging and status
 * fields. cursor and has_more describe where a follow-up request would continue, and a missing
 * list stays null.
 */
package com.baidu.tzeditor.business.netdisk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 获取网盘素材信息
 */
public class NetdiskData {
    /**
     * Parsed as a double, which holds integers exactly only up to 2^53, so larger ids lose
     * precision.
     */
    @SerializedName("request_id")
    private double requestId;
    /**
     * A double like requestId and guid, so compare it numerically, not as text.
     */
    @SerializedName("errno")
    private double errno;
    @SerializedName("cursor")
    private int cursor;
    @SerializedName("guid_info")
    private String guidInfo;
    /**
     * An int flag rather than a boolean, since Gson rejects a JSON number for a boolean field.
     */
    @SerializedName("has_more")
    private int hasMore;
    @SerializedName("guid")
    private double guid;
    @SerializedName("list")
    private List<NetdiskBaseBean> list;

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public double getErrno() {
        return errno;
    }

    public void setErrno(double errno) {
        this.errno = errno;
    }

    public double getGuid() {
        return guid;
    }

    public void setGuid(double guid) {
        this.guid = guid;
    }

    public String getGuidInfo() {
        return guidInfo;
    }

    public void setGuidInfo(String guidInfo) {
        this.guidInfo = guidInfo;
    }

    public int getHasMore() {
        return hasMore;
    }

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Returns null when the response had no list key.
     */
    public List<NetdiskBaseBean> getList() {
        return list;
    }

    public void setList(List<NetdiskBaseBean> list) {
        this.list = list;
    }

    public double getRequestId() {
        return requestId;
    }

    public void setRequestId(double requestId) {
        this.requestId = requestId;
    }
}
