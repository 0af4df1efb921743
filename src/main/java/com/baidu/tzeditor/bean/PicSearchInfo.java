/*
 * One page of image search results. hasMore and offset drive paging, while picList and tagList
 * hold the pictures and recommended tags. All fields are public and filled directly by Gson.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PicSearchInfo implements Serializable {
    @SerializedName("has_more")
    public int hasMore;//是否还有更多图
    @SerializedName("offset")
    public int offset;//下次请求更多时带上的参数
    @SerializedName("list")
    public List<PicBean> picList;//图片列表
    @SerializedName("tags")
    public List<TagBean> tagList;//推荐的标签列表

    /**
     * Static nested, so Gson can create PicBean and TagBean without an enclosing PicSearchInfo.
     */
    public static class PicBean {
        @SerializedName("id")
        public String id;//图片id
        /**
         * A boxed Integer, so a missing "type" key stays null instead of 0; unboxing it without a
         * null check throws.
         */
        @SerializedName("type")
        public Integer type;//图片类型
        @SerializedName("name")
        public String name;//图片名称
        @SerializedName("nail")
        public String nail;//图片缩略图的url
        @SerializedName("pkg")
        public String pkg;//图片原图的url
        @SerializedName("source")
        public String source;//图片来源
        @SerializedName("resolution")
        public String resolution;//图片分辨率 如1536*1136
        @SerializedName("home_page")
        public String homePage;//搜索图的来源网页地址
    }

    public static class TagBean {
        @SerializedName("word")
        public String word;//标签(中文)
        @SerializedName("name")
        public String name;//keyStr
    }
}
