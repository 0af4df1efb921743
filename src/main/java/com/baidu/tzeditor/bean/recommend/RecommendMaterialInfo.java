package com.baidu.tzeditor.bean.recommend;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//推荐素材bean
public class RecommendMaterialInfo implements Serializable {

    /**
     * Two families of size values that overlap: 3 is both SHOW_SIZE_SMALL and
     * STICKER_SHOW_SIZE_NORMAL, so a raw showSizeIntEnum value alone does not say which family it
     * belongs to.
     */
    public static final int SHOW_SIZE_BIG = 7;
    public static final int SHOW_SIZE_NORMAL = 5;
    public static final int SHOW_SIZE_SMALL = 3;

    public static final int STICKER_SHOW_SIZE_BIG = 2;
    public static final int STICKER_SHOW_SIZE_NORMAL = 3;
    public static final int STICKER_SHOW_SIZE_SMALL = 8;
    private int downloadProgress;

    /**
     * Null when the extra key is absent, so check before reaching any nested info.
     */
    @SerializedName("extra")
    private Extra extra;

    private int from;

    @SerializedName("icon")
    private String icon;
    private boolean isCustomAddMaterial;

    private boolean isHadDownload;
    private boolean isPartLightCaption;
    @SerializedName("keyword")
    private String keyword;
    @SerializedName("material_id")
    private String materialId;
    @SerializedName("material_source")
    private String materialSource;
    @SerializedName("material_type")
    private int materialType;
    /**
     * Stays 0 unless setMediaDuration stores a value; any value at or below 0 makes
     * getMediaDuration use showDurationMs instead.
     */
    private long mediaDuration;
    /**
     * Unset or empty makes getMediaPath return icon instead.
     */
    private String mediaPath;
    @SerializedName("media_url")
    private String mediaUrl;
    @SerializedName("recall_keyword")
    private String recallKeyword;
    @SerializedName("recall_name")
    private String recallName;
    /**
     * Has no accessors of its own; it is read only through isRecentlyCaption.
     */
    @SerializedName("recent_use_tag")
    private int recentUseTag;
    @SerializedName("show_angle_float")
    private float showAngle;
    @SerializedName("show_duration_ms_int")
    private int showDurationMs;
    @SerializedName("show_size_int_enum")
    private int showSizeIntEnum;
    @SerializedName("show_sound_offset_ms_int")
    private int showSoundOffsetMs;
    @SerializedName("sort_score")
    private float sortScore;
    @SerializedName("sound_effect_id")
    private String soundEffectId;


    public int getDownloadProgress() {
        return this.downloadProgress;
    }

    public Extra getExtra() {
        return this.extra;
    }

    public int getFrom() {
        return this.from;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public String getMaterialId() {
        return this.materialId;
    }

    public String getMaterialSource() {
        return this.materialSource;
    }

    public int getMaterialType() {
        return this.materialType;
    }

    /**
     * Returns mediaDuration when positive, else showDurationMs widened to long: mediaDuration 4500
     * gives 4500, while 0 or -1 with showDurationMs 3000 gives 3000; with both unset the result is
     * 0.
     */
    public long getMediaDuration() {
        long mediaDuration = this.mediaDuration;
        return mediaDuration <= 0 ? (long) this.showDurationMs : mediaDuration;
    }

    /**
     * TextUtils.isEmpty is true for null and for a zero-length string, so either falls back to
     * icon, e.g. mediaPath "" with icon "a.png" returns "a.png"; when both are null the result is
     * null.
     */
    public String getMediaPath() {
        return TextUtils.isEmpty(this.mediaPath) ? this.icon : this.mediaPath;
    }

    public String getMediaUrl() {
        return this.mediaUrl;
    }

    public String getRecallKeyword() {
        return this.recallKeyword;
    }

    public String getRecallName() {
        return this.recallName;
    }

    public float getShowAngle() {
        return this.showAngle;
    }

    public int getShowDurationMs() {
        return this.showDurationMs;
    }

    public int getShowSizeIntEnum() {
        return this.showSizeIntEnum;
    }

    public int getShowSoundOffsetMs() {
        return this.showSoundOffsetMs;
    }

    public float getSortScore() {
        return this.sortScore;
    }

    public String getSoundEffectId() {
        return this.soundEffectId;
    }


    public boolean isCustomAddMaterial() {
        return this.isCustomAddMaterial;
    }

    public boolean isHadDownload() {
        return this.isHadDownload;
    }

    public boolean isPartLightCaption() {
        return this.isPartLightCaption;
    }

    /**
     * True only for recentUseTag above 0; 0, which is also the value when recent_use_tag is
     * absent, and negatives give false.
     */
    public boolean isRecentlyCaption() {
        return this.recentUseTag > 0;
    }

    public void setCustomAddMaterial(boolean isCustomAddMaterial) {
        this.isCustomAddMaterial = isCustomAddMaterial;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setHadDownload(boolean isHadDownload) {
        this.isHadDownload = isHadDownload;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public void setMaterialSource(String materialSource) {
        this.materialSource = materialSource;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    public void setMediaDuration(long mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setPartLightCaption(boolean isPartLightCaption) {
        this.isPartLightCaption = isPartLightCaption;
    }

    public void setRecallKeyword(String recallKeyword) {
        this.recallKeyword = recallKeyword;
    }

    public void setRecallName(String recallName) {
        this.recallName = recallName;
    }

    public void setShowAngle(float showAngle) {
        this.showAngle = showAngle;
    }

    public void setShowDurationMs(int showDurationMs) {
        this.showDurationMs = showDurationMs;
    }

    public void setShowSizeIntEnum(int showSizeIntEnum) {
        this.showSizeIntEnum = showSizeIntEnum;
    }

    public void setShowSoundOffsetMs(int showSoundOffsetMs) {
        this.showSoundOffsetMs = showSoundOffsetMs;
    }

    public void setSortScore(float sortScore) {
        this.sortScore = sortScore;
    }

    public void setSoundEffectId(String soundEffectId) {
        this.soundEffectId = soundEffectId;
    }


    /**
     * Non-static inner class, so each instance holds a reference to an enclosing
     * RecommendMaterialInfo, and code outside must create one as outer.new Extra().
     */
    public class Extra implements Serializable {

        @SerializedName("download_info")
        private RecommendDownloadInfo downloadInfo;

        /**
         * Separate from the outer mediaDuration and showDurationMs; getMediaDuration does not read
         * it.
         */
        @SerializedName("duration")
        private long duration;

        @SerializedName("fade_in")
        private RecommendFadeIn fadeIn;

        /**
         * Read from is_copyright, exposed as isCopyRight/setCopyRight, and false when the key is
         * absent.
         */
        @SerializedName("is_copyright")
        private boolean isCopyRight;

        /**
         * Each nested object here is null when its key is absent.
         */
        @SerializedName("music_info")
        private RecommendMusicInfo recommendMusicInfo;

        @SerializedName("sound_effect_info")
        private RecommendSoundEffectInfo soundEffectInfo;


        public RecommendDownloadInfo getDownloadInfo() {
            return this.downloadInfo;
        }

        public long getDuration() {
            return this.duration;
        }

        public RecommendFadeIn getFadeIn() {
            return this.fadeIn;
        }

        public RecommendMusicInfo getRecommendMusicInfo() {
            return this.recommendMusicInfo;
        }

        public RecommendSoundEffectInfo getSoundEffectInfo() {
            return this.soundEffectInfo;
        }

        public boolean isCopyRight() {
            return this.isCopyRight;
        }

        public void setCopyRight(boolean isCopyRight) {
            this.isCopyRight = isCopyRight;
        }

        public void setDownloadInfo(RecommendDownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setFadeIn(RecommendFadeIn fadeIn) {
            this.fadeIn = fadeIn;
        }

        public void setRecommendMusicInfo(RecommendMusicInfo recommendMusicInfo) {
            this.recommendMusicInfo = recommendMusicInfo;
        }

        public void setSoundEffectInfo(RecommendSoundEffectInfo soundEffectInfo) {
            this.soundEffectInfo = soundEffectInfo;
        }
    }
}
