package com.baidu.dumate.conversation.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** 单会话输入框草稿（单行 upsert） */
@Entity(tableName = "input_draft")
data class InputDraftEntity(
    @PrimaryKey
    @ColumnInfo(name = "session_id")
    val sessionId: String,

    /** 输入框正文 */
    @ColumnInfo(name = "text")
    val text: String,

    /** 技能/插件列表 JSON：List<{ label, skillId, start, end, isPlugin, invokeWay }> */
    @ColumnInfo(name = "skills_json")
    val skillsJson: String,

    /** 图片附件 JSON：List<DraftAttachmentImage> */
    @ColumnInfo(name = "images_json")
    val imagesJson: String,

    /** 文件附件 JSON：List<DraftAttachmentFile> */
    @ColumnInfo(name = "files_json")
    val filesJson: String,

    /** 写入时间戳（ms），用于淘汰 */
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long,
    @ColumnInfo(name = "quote_json", defaultValue = "")
    val quoteJson: String,
)
