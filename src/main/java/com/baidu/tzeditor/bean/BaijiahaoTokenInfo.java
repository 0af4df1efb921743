/*
 * Gson model for an upload credential response: access and secret keys, a session token, bucket
 * and endpoint names, an image URL, an object name and an oname_list block. OnameList nests V1 and
 * V2, which have identical bosurl and bosobject fields, and videoApply holds a separate group of
 * values outside the annotated keys. Each toString concatenates its nested objects, so printing
 * the outer object also prints the nested ones.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

public class BaijiahaoTokenInfo {
    @SerializedName("access_key")
    public String ak;
    @SerializedName("secret_key")
    public String sk;
    @SerializedName("session_token")
    public String token;
    @SerializedName("bucket_name")
    public String bucket;
    @SerializedName("host_endpoint")
    public String hostEndpoint;
    @SerializedName("img_url")
    public String imgUrl;
    @SerializedName("object_name")
    public String objectName;

    @SerializedName("oname_list")
    public OnameList onameList;
    /**
     * No annotation, so Gson reads it only from a key literally named videoApply; it starts null
     * and stays null unless that key appears or code assigns it.
     */
    public VideoApply videoApply = null;

    public static class VideoApply {
        public String mediaId;
        public String host;
        public String region;
        public String sourceKey;
        public String sourceBucket;

        @Override
        public String toString() {
            return "VideoApply{" +
                    "mediaId='" + mediaId + '\'' +
                    ", host='" + host + '\'' +
                    ", region='" + region + '\'' +
                    ", sourceKey='" + sourceKey + '\'' +
                    ", sourceBucket='" + sourceBucket + '\'' +
                    '}';
        }
    }

    public static class OnameList {
        /**
         * Either member stays null when its key is absent; toString then prints the text null
         * instead of throwing.
         */
        public V1 v1;
        public V2 v2;

        @Override
        public String toString() {
            return "OnameList{" +
                    "v1=" + v1 +
                    ", v2=" + v2 +
                    '}';
        }
    }

    public static class V1 {
        public String bosurl;
        public String bosobject;

        @Override
        public String toString() {
            return "V1{" +
                    "bosurl='" + bosurl + '\'' +
                    ", bosobject='" + bosobject + '\'' +
                    '}';
        }
    }

    public static class V2 {
        public String bosurl;
        public String bosobject;

        @Override
        public String toString() {
            return "V2{" +
                    "bosurl='" + bosurl + '\'' +
                    ", bosobject='" + bosobject + '\'' +
                    '}';
        }
    }

    /**
     * Prints token, bucket, videoApply, ak, sk and onameList only; hostEndpoint, imgUrl and
     * objectName are not included.
     */
    @Override
    public String toString() {
        return "BaijiahaoTokenInfo{" +
                "token='" + token + '\'' +
                ", bucket='" + bucket + '\'' +
                ", videoApply=" + videoApply +
                ", ak='" + ak + '\'' +
                ", sk='" + sk + '\'' +
                ", onameList=" + onameList +
                '}';
    }
}
