/*
 * Gson model for one file entry in a net disk listing; NetdiskData holds a list of these, and the
 * object has no behaviour beyond field access. Keys absent from the JSON leave numbers at zero and
 * references null.
 */
package com.baidu.tzeditor.business.netdisk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 素材基本信息
 */
public class NetdiskBaseBean {
    @SerializedName("category")
    private int category;
    /**
     * Stored as a long, so an id outside the int range still parses.
     */
    @SerializedName("fs_id")
    private long fsId;
    /**
     * An int rather than a boolean, since Gson rejects a JSON number for a boolean field.
     */
    @SerializedName("isdir")
    private int isdir;
    /**
     * The time fields are ints, so Gson fails the whole parse if the JSON holds a number beyond
     * the int range.
     */
    @SerializedName("local_ctime")
    private int localCtime;
    @SerializedName("local_mtime")
    private int localMtime;
    @SerializedName("md5")
    private String md5;
    @SerializedName("server_ctime")
    private int serverCtime;
    @SerializedName("server_mtime")
    private int serverMtime;

    /**
     * The field name differs from its JSON key server_filename.
     */
    @SerializedName("server_filename")
    private String serverName;

    @SerializedName("path")
    private String path;
    @SerializedName("dlink")
    private String dlink;
    /**
     * A long here, while NetdiskBean keeps size as an int.
     */
    @SerializedName("size")
    private long size;
    /**
     * A single thumbs object here, whereas NetdiskBean maps the same key to a list.
     */
    @SerializedName("thumbs")
    private MaterialNetdiskThumbs thumbs;

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getDlink() {
        return dlink;
    }

    public void setDlink(String dlink) {
        this.dlink = dlink;
    }

    public long getFsId() {
        return fsId;
    }

    public void setFsId(long fsId) {
        this.fsId = fsId;
    }

    public int getIsdir() {
        return isdir;
    }

    public void setIsdir(int isdir) {
        this.isdir = isdir;
    }

    public int getLocalCtime() {
        return localCtime;
    }

    public void setLocalCtime(int localCtime) {
        this.localCtime = localCtime;
    }

    public int getLocalMtime() {
        return localMtime;
    }

    public void setLocalMtime(int localMtime) {
        this.localMtime = localMtime;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getServerCtime() {
        return serverCtime;
    }

    public void setServerCtime(int serverCtime) {
        this.serverCtime = serverCtime;
    }

    public int getServerMtime() {
        return serverMtime;
    }

    public void setServerMtime(int serverMtime) {
        this.serverMtime = serverMtime;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Returns null when the response had no thumbs key.
     */
    public MaterialNetdiskThumbs getThumbs() {
        return thumbs;
    }

    public void setThumbs(MaterialNetdiskThumbs thumbs) {
        this.thumbs = thumbs;
    }

}
