package com.baidu.tzeditor.bean;

/**
 * 反馈提交内容所需信息，包括文字描述，反馈图片，sdk版本，联系方式等
 */
public class FeedbackParams {

    // 文字描述
    public String content;
    // 设备型号
    public String deviceModel = "Android";
    // sdk 版本
    public String sdkVersion;
    // 图片内容
    public String imageContent;
    // 联系方式
    public String contact;
}
