/*
 * Wraps one MediaData as a section entry by passing it straight to SectionEntity's constructor.
 */
package com.baidu.tzeditor.base.bean;

import com.baidu.tzeditor.base.third.adpater.entity.SectionEntity;

/**
 * 媒体二级目录Section
 */
public class MediaSection extends SectionEntity<MediaData> {

    public MediaSection(MediaData mediaData) {
        super(mediaData);
    }
}
