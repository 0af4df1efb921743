/*
 * Gson model for a net disk file record with a larger field set than NetdiskBaseBean. Each JSON
 * key maps through its annotation to a field with a getter and setter, and there is no other
 * logic. Missing keys leave numeric fields at zero and references null, so callers cannot tell an
 * absent flag from a zero one.
 */
package com.baidu.tzeditor.business.netdisk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 素材信息
 */
public class NetdiskBean {

    /**
     * The field names follow their JSON keys, so the annotation values, not the names, must match
     * the response.
     */
    @SerializedName("pl")
    private int pl;
    @SerializedName("share")
    private int share;
    @SerializedName("privacy")
    private int privacy;
    @SerializedName("server_filename")
    private String serverFilename;
    /**
     * Like the other flag-style fields, this is an int, since Gson rejects a JSON number for a
     * boolean field.
     */
    @SerializedName("empty")
    private int empty;
    @SerializedName("unlist")
    private int unlist;
    @SerializedName("owner_type")
    private int ownerType;
    /**
     * The times are ints, and a JSON value beyond the int range makes Gson fail the whole object.
     */
    @SerializedName("local_mtime")
    private int localMtime;
    /**
     * The name is kept exactly as its key, extent_tinyint7.
     */
    @SerializedName("extent_tinyint7")
    private int extentTinyint7;
    @SerializedName("category")
    private int category;
    @SerializedName("owner_id")
    private int ownerId;
    @SerializedName("isdir")
    private int isdir;
    @SerializedName("local_ctime")
    private int localCtime;
    /**
     * A long, so ids beyond the int range fit.
     */
    @SerializedName("fs_id")
    private long fsId;
    @SerializedName("md5")
    private String md5;
    @SerializedName("server_ctime")
    private int serverCtime;
    @SerializedName("dir_empty")
    private int dirEmpty;
    @SerializedName("tkbind_id")
    private int tkbindId;
    @SerializedName("server_mtime")
    private int serverMtime;
    @SerializedName("path")
    private String path;
    @SerializedName("wpfile")
    private int wpfile;
    /**
     * A long, while ownerId is an int, so the two hold different ranges.
     */
    @SerializedName("oper_id")
    private long operId;
    /**
     * A String here, unlike the numeric category field above.
     */
    @SerializedName("real_category")
    private String realCategory;
    @SerializedName("server_atime")
    private int serverAtime;
    /**
     * An int here but a long in NetdiskBaseBean, so a value above the int range fails parsing in
     * this class only.
     */
    @SerializedName("size")
    private int size;
    /**
     * A list here, whereas NetdiskBaseBean maps thumbs to a single object; it is null when the key
     * is absent.
     */
    @SerializedName("thumbs")
    private List<MaterialNetdiskThumbs> thumbs;

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getDirEmpty() {
        return dirEmpty;
    }

    public void setDirEmpty(int dirEmpty) {
        this.dirEmpty = dirEmpty;
    }

    public int getEmpty() {
        return empty;
    }

    public void setEmpty(int empty) {
        this.empty = empty;
    }

    public int getExtentTinyint7() {
        return extentTinyint7;
    }

    public void setExtentTinyint7(int extentTinyint7) {
        this.extentTinyint7 = extentTinyint7;
    }

    /**
     * Returns the full long id; narrowing it to int would lose high bits.
     */
    public long getFsId() {
        return fsId;
    }

    public void setFsId(long fsId) {
        this.fsId = fsId;
    }

    /**
     * Zero is the default when the key is missing, so zero also covers an absent value.
     */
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

    public long getOperId() {
        return operId;
    }

    public void setOperId(long operId) {
        this.operId = operId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPl() {
        return pl;
    }

    public void setPl(int pl) {
        this.pl = pl;
    }

    public int getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    /**
     * May be null when the response omits real_category.
     */
    public String getRealCategory() {
        return realCategory;
    }

    public void setRealCategory(String realCategory) {
        this.realCategory = realCategory;
    }

    public int getServerAtime() {
        return serverAtime;
    }

    public void setServerAtime(int serverAtime) {
        this.serverAtime = serverAtime;
    }

    public int getServerCtime() {
        return serverCtime;
    }

    public void setServerCtime(int serverCtime) {
        this.serverCtime = serverCtime;
    }

    public String getServerFilename() {
        return serverFilename;
    }

    public void setServerFilename(String serverFilename) {
        this.serverFilename = serverFilename;
    }

    public int getServerMtime() {
        return serverMtime;
    }

    public void setServerMtime(int serverMtime) {
        this.serverMtime = serverMtime;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    /**
     * Returns the int size, which cannot represent values of 2^31 bytes or more.
     */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Returns the list Gson built, or null, so check for null before iterating.
     */
    public List<MaterialNetdiskThumbs> getThumbs() {
        return thumbs;
    }

    public void setThumbs(List<MaterialNetdiskThumbs> thumbs) {
        this.thumbs = thumbs;
    }

    public int getTkbindId() {
        return tkbindId;
    }

    public void setTkbindId(int tkbindId) {
        this.tkbindId = tkbindId;
    }

    public int getUnlist() {
        return unlist;
    }

    public void setUnlist(int unlist) {
        this.unlist = unlist;
    }

    /**
     * Stays zero when the key is absent.
     */
    public int getWpfile() {
        return wpfile;
    }

    public void setWpfile(int wpfile) {
        this.wpfile = wpfile;
    }
}
