package com.baidu.dumate.request

data class RepeatFile(val url: String, val filename: String, val mediaType: String, val mime: String, val type: String) {
    /**
     * Prints the label RunSameFile, not the class name, in logs.
     */
    override fun toString(): String =
        "RunSameFile(url=$url, filename=$filename, mediaType=$mediaType, mime=$mime, type=$type)"
}

/** The run-same file as the dialog and its downloader name it. */
typealias MediaFileInfo = RepeatFile
