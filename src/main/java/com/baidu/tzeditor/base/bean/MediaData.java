/*
 * Holds one media item or downloadable material for pickers and the editor, including file and
 * thumbnail paths, timing and trim points, size, source and download progress; most setters return
 * this so calls can be chained. It crosses Android components as a Parcelable, so the Parcel
 * constructor and writeToParcel must keep the same 28 fields in the same order, and copy
 * duplicates that same set. equals and hashCode compare a narrower set of 17 fields, so two items
 * can be equal while their download state or source differ.
 */
package com.baidu.tzeditor.base.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

public class MediaData implements Parcelable {
    /**
     * Starts at 0 and is neither parcelled nor copied.
     */
    private int audioPlayState;
    /**
     * Starts at -1 from the no-argument constructor; it is parcelled and copied but ignored by
     * equals.
     */
    private int downState ;

    private int from;
    private int isCopyRight;

    /**
     * Returns true when the script contains DUCUT_PREFIX anywhere, not only at its start; a null
     * or empty script returns false.
     */
    public static boolean isTeleprompter(String teleprompterScript) {
        if (TextUtils.isEmpty(teleprompterScript)) {
            return false;
        }

        return teleprompterScript.contains(DUCUT_PREFIX);
    }

    /**
     * These two flags start false and are neither parcelled nor copied, so they are lost when an
     * item crosses a Parcel or is copied.
     */
    private boolean iSpringBegin ;
    private boolean iSpringEnd ;

    /**
     * 类型
     */

    public static final int TYPE_ALL = 0;

    /**
     * These are plain int codes; setType accepts any int, so only callers keep type within these
     * values.
     */
    public static final int TYPE_VIDEO = 1;


    public static final int TYPE_PHOTO = 2;


    public static final int TYPE_DIR = 3;

    public static final int TYPE_MATERIAL = 4;
    public static final int TYPE_AUDIO = 5;
    /**
     * Source codes stored in from; a new item starts at MATERIAL_FROM_LOCAL because the
     * constructor sets from to 0.
     */
    public static final int MATERIAL_FROM_LOCAL = 0;
    public static final int MATERIAL_FROM_REMOTE = 1;
    public static final int MATERIAL_FROM_BAIDU = 2;
    public static final int MATERIAL_FROM_BAIDU_LOCAL = 3;
    public static final int MATERIAL_FROM_PIC_SEARCH_TEMP = 4;
    public static final int MATERIAL_FROM_PIC_SEARCH_RELEASE = 5;   //任意门
    public static final int MATERIAL_FROM_BAIDU_LOCAL_CLEAR = 6;
    public static final int MATERIAL_FROM_BAIDU_TTV = 7;    // 「文本匹配素材」
    public static final int MATERIAL_FROM_REMOTE_SEARCH = 8;

    public static final int MATERIAL_FROM_ONE_KEY_FILL = 9; // 「一键填充」
    public static final int MATERIAL_FROM_BAIDU_AI_RECOMMEND = 10;

    public static final int MATERIAL_SUB_FROM_DIGITAL_PERSON = 1;

    public static final String DUCUT_PREFIX = "Ducut2023_";// 提词器code的前缀标识

    /**
     * image 默认时长(长时长显示)
     */
    public static final long  IMAGE_DEFAULT_DURATION = 3000;


    /**
     * 数据id（针对新建工程实现选择文件功能）
     */
    private String id;
    /**
     * 目录父节点
     */
    private int buckId;
    private int type;
    private int clearScore;
    private String resId;
    private int typeId;
    private float progress;
    /**
     * 媒体文件地址
     */
    private String path = "";
    /**
     * 封面地址
     */
    private String thumbPath = "";
    /**
     * 目录名
     */
    private String bucketDisplayName = "";
    /**
     * 提词器script
     */
    private String teleprompterScript;
    /**
     * 时长
     */
    private long duration;
    /**
     * 裁剪入点
     */
    private long trimIn;
    /**
     * 裁剪出点
     */
    private long trimOut;
    /**
     * 修改日期
     */
    private long date;
    /**
     * 名字
     */
    private String displayName = "";

    private String name = "";

    private String author = "";
    private String picFromLink;
    /**
     * 视频或图片是否可用
     */
    private boolean state;

    private String parentId;
    private String materialId;
    /**
     * 选择的位置
     */
    private int position = -1;
    /**
     * Width and height are stored as long values and take part in equals, hashCode and the Parcel.
     */
    private long width;
    private long height;
    private String meta;
    /**
     * 任意门选中的顺序
     */
    private int selectSort = -1;

    public int getSelectSort() {
        return selectSort;
    }

    /**
     * Like position, selectSort starts at -1 and counts in equals, so reordering a selection
     * changes both equality and hash.
     */
    public MediaData setSelectSort(int selectSort) {
        this.selectSort = selectSort;
        return this;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public MediaData setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
        return this;
    }

    /**
     * This is the last field written to and read from the Parcel.
     */
    private String downloadPath;

    /**
     * This is an arbitrary attachment that is not parcelled, copied or compared, so it stays on
     * this instance only.
     */
    private Object tag;

    public String getResId() {
        return resId;
    }

    public MediaData setResId(String resId) {
        this.resId = resId;
        return this;
    }

    public String getParentId() {
        return parentId;
    }

    public MediaData setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public int getDownState() {
        return downState;
    }

    public MediaData setDownState(int downState) {
        this.downState = downState;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a mismatch shifts every
     * later value. Fields outside the Parcel keep their declared initial values: name and author
     * stay empty strings, and tag and picFromLink stay null.
     */
    public MediaData(Parcel in) {
        id = in.readString();
        buckId = in.readInt();
        type = in.readInt();
        path = in.readString();
        thumbPath = in.readString();
        duration = in.readLong();
        trimIn = in.readLong();
        trimOut = in.readLong();
        date = in.readLong();
        displayName = in.readString();
        // A nonzero byte means true, matching the 1 or 0 written for state.
        state = in.readByte() != 0;
        position = in.readInt();
        bucketDisplayName = in.readString();
        teleprompterScript = in.readString();
        selectSort = in.readInt();
        width = in.readLong();
        height = in.readLong();
        meta = in.readString();
        downState = in.readInt();
        progress = in.readFloat();
        from = in.readInt();
        typeId = in.readInt();
        isCopyRight = in.readInt();
        clearScore = in.readInt();
        resId = in.readString();
        materialId = in.readString();
        parentId = in.readString();
        downloadPath = in.readString();
    }

    /**
     * Required by Parcelable; the two methods delegate to the Parcel constructor and to array
     * allocation.
     */
    public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {
        @Override
        public MediaData createFromParcel(Parcel in) {
            return new MediaData(in);
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }
    };

    /**
     * isDir is not parcelled or copied, so a copied or unparcelled item always reports false.
     */
    public boolean isDir() {
        return isDir;
    }

    public void setDir(boolean dir) {
        isDir = dir;
    }

    private boolean isDir;

    /**
     * Sets two non-zero defaults, downState -1 and isCopyRight 1; the other assignments restate
     * Java defaults.
     */
    public MediaData() {
        audioPlayState = 0;
        downState = -1;
        progress = 0;
        from = 0;
        isDir = false;
        isCopyRight = 1;
        clearScore = 0;
        iSpringBegin = false;
        iSpringEnd = false;
    }

    /**
     * Builds a new item through the chaining setters and carries the same 28 fields as the Parcel;
     * isDir, audioPlayState, the begin and end flags, name, author, picFromLink and tag take a
     * fresh instance's values. thumbPath is copied from the field rather than through
     * getThumbPath, so an empty thumbnail stays empty instead of becoming the path.
     */
    public MediaData copy() {
        MediaData media = new MediaData();
        return media.setId(id).setPath(path).setState(state)
                .setDate(date).setBuckId(buckId).setDisplayName(displayName).setDuration(duration)
                .setTrimIn(trimIn).setTrimOut(trimOut).setPosition(position).setThumbPath(thumbPath)
                .setType(type).setBucketDisplayName(bucketDisplayName).setTeleprompterScript(teleprompterScript)
                .setSelectSort(selectSort).setWidth(width).setHeight(height).setMeta(meta).setDownState(downState)
                .setProgress(progress).setFrom(from).setTypeId(typeId).setCopyRight(isCopyRight)
                .setClearScore(clearScore).setResId(resId).setMaterialId(materialId).setParentId(parentId)
                .setDownloadPath(downloadPath);
    }

    public String getTeleprompterScript() {
        return teleprompterScript;
    }

    public MediaData setTeleprompterScript(String teleprompterScript) {
        this.teleprompterScript = teleprompterScript;
        return this;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public MediaData setTrimOut(long trimOut) {
        this.trimOut = trimOut;
        return this;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public MediaData setTrimIn(long trimIn) {
        this.trimIn = trimIn;
        return this;
    }

    /**
     * Falls back to the media path when no thumbnail is set; for example, thumbPath "" with path
     * "/a.mp4" returns "/a.mp4", and a null path then gives null.
     */
    public String getThumbPath() {
        if (!TextUtils.isEmpty(thumbPath)) {
            return thumbPath;
        }
        return path;
    }

    public MediaData setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public MediaData setPosition(int position) {
        this.position = position;
        return this;
    }

    public int getType() {
        return type;
    }

    public MediaData setType(int type) {
        this.type = type;
        return this;
    }

    public int getTypeId() {
        return typeId;
    }

    public MediaData setTypeId(int typeId) {
        this.typeId = typeId;
        return this;
    }

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public MediaData setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
        return this;
    }

    public float getProgress() {
        return progress;
    }

    public MediaData setProgress(float progress) {
        this.progress = progress;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public MediaData setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public long getDate() {
        return date;
    }

    public MediaData setDate(long date) {
        this.date = date;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public MediaData setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public boolean isState() {
        return state;
    }

    public MediaData setState(boolean state) {
        this.state = state;
        return this;
    }

    public String getId() {
        return id;
    }

    public MediaData setId(String id) {
        this.id = id;
        return this;
    }

    public int getFrom() {
        return from;
    }

    public MediaData setFrom(int from) {
        this.from = from;
        return this;
    }

    public int getBuckId() {
        return buckId;
    }

    public MediaData setBuckId(int buckId) {
        this.buckId = buckId;
        return this;
    }

    /**
     * Starts as an empty string, and getThumbPath returns it when no thumbnail is set.
     */
    public String getPath() {
        return path;
    }

    public MediaData setPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * Uses the trimmed span only when trimIn is at least 0 and trimOut is past it, dividing that
     * span by 1000; otherwise it returns duration unchanged. For example, trimIn 1_000_000 and
     * trimOut 4_000_000 give 3000, while trimIn 0 and trimOut 0 fall back to duration.
     */
    public long getCropDuration() {
        return trimIn >= 0 && trimOut > trimIn ? (trimOut - trimIn) / 1_000 : duration;
    }

    public int getAudioPlayState() {
        return audioPlayState;
    }

    public void setAudioPlayState(int audioPlayState) {
        this.audioPlayState = audioPlayState;
    }

    public MediaData setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public long getWidth() {
        return width;
    }

    public MediaData setWidth(long width) {
        this.width = width;
        return this;
    }

    public long getHeight() {
        return height;
    }

    public MediaData setHeight(long height) {
        this.height = height;
        return this;
    }

    public String getMeta() {
        return meta;
    }

    public MediaData setMeta(String meta) {
        this.meta = meta;
        return this;
    }

    public String getMaterialId() {
        return materialId;
    }

    public MediaData setMaterialId(String materialId) {
        this.materialId = materialId;
        return this;
    }

    /**
     * Returns the stored int flag; a new instance starts at 1.
     */
    public int getCopyRight() {
        return isCopyRight;
    }

    public int getClearScore() {
        return clearScore;
    }

    public MediaData setClearScore(int clearScore) {
        this.clearScore = clearScore;
        return this;
    }

    /**
     * Stores any int with no range check; the value is parcelled and copied but not compared by
     * equals.
     */
    public MediaData setCopyRight(int copyRight) {
        isCopyRight = copyRight;
        return this;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Unlike most setters this returns nothing, and author is not parcelled or copied, so it
     * resets to an empty string on either path.
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPicFromLink() {
        return picFromLink;
    }

    public void setPicFromLink(String picFromLink) {
        this.picFromLink = picFromLink;
    }

    public boolean isiSpringBegin() {
        return iSpringBegin;
    }

    public void setSpringBegin(boolean springBegin) {
        iSpringBegin = springBegin;
    }

    public boolean isiSpringEnd() {
        return iSpringEnd;
    }

    public void setSpringEnd(boolean springEnd) {
        iSpringEnd = springEnd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Prints a subset for logs and leaves out thumbPath, meta, the source fields and the
        // download fields.
        return "MediaData{" +
                "id=" + id +
                ", buckId=" + buckId +
                ", type=" + type +
                ", path='" + path + '\'' +
                ", bucketDisplayName='" + bucketDisplayName + '\'' +
                ", teleprompterScript='" + teleprompterScript + '\'' +
                ", duration=" + duration +
                ", trimIn=" + trimIn +
                ", trimOut=" + trimOut +
                ", date=" + date +
                ", displayName='" + displayName + '\'' +
                ", state=" + state +
                ", position=" + position +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    /**
     * this method must rewrite if field need equals and hashCode method
     */
    @Override
    public boolean equals(Object obj) {
        MediaData o;
        if (this == obj) {
            return true;
        }
        // Requires exactly the same class, so a subclass instance is never equal to a MediaData.
        if (obj != null && this.getClass() == obj.getClass()) {
            o = (MediaData) obj;
        } else {
            return false;
        }
        // The expression is false as soon as any of the 17 compared fields differs, and true only
        // when all of them match; null-safe Objects.equals covers the string fields, and trimIn
        // and trimOut are read through their getters.
        return !Objects.equals(id, o.id)
                || buckId != o.buckId
                || type != o.type
                || duration != o.duration
                || date != o.date
                || state != o.state
                || position != o.position
                || selectSort != o.selectSort
                || !Objects.equals(path,o.path)
                || !Objects.equals(thumbPath, o.thumbPath)
                || !Objects.equals(bucketDisplayName,o.bucketDisplayName)
                || !Objects.equals(teleprompterScript,o.teleprompterScript)
                || !Objects.equals(displayName,o.displayName)
                || trimIn!=o.getTrimIn()
                || trimOut!=o.getTrimOut()
                || width != o.width
                || height != o.height ? false : true;
    }

    /**
     * this method must rewrite if field need equals and hashCode method
     */
    @Override
    public int hashCode() {
        // Hashes the same 17 fields that equals compares, so equal items land in the same bucket.
        // Changing any of these fields on an item stored in a HashSet or used as a HashMap key
        // leaves it unreachable there, while fields outside the set, such as progress or
        // downState, can change freely.
        return Objects.hash(id,buckId,type,path,thumbPath,bucketDisplayName,teleprompterScript,duration,trimIn,trimOut,date,displayName,state,position,selectSort,width,height);
    }

    @Override
    public int describeContents() {
        // Returns zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(id);
        dest.writeInt(buckId);
        dest.writeInt(type);
        dest.writeString(path);
        dest.writeString(thumbPath);
        dest.writeLong(duration);
        dest.writeLong(trimIn);
        dest.writeLong(trimOut);
        dest.writeLong(date);
        dest.writeString(displayName);
        dest.writeByte((byte) (state ? 1 : 0));
        dest.writeInt(position);
        dest.writeString(bucketDisplayName);
        dest.writeString(teleprompterScript);
        dest.writeInt(selectSort);
        dest.writeLong(width);
        dest.writeLong(height);
        dest.writeString(meta);
        dest.writeInt(downState);
        dest.writeFloat(progress);
        dest.writeInt(from);
        dest.writeInt(typeId);
        dest.writeInt(isCopyRight);
        dest.writeInt(clearScore);
        dest.writeString(resId);
        dest.writeString(materialId);
        dest.writeString(parentId);
        dest.writeString(downloadPath);
    }
}
