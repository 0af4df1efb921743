/*
 * Five file states: uploading, parsing, success, and a failure state for uploading and one for
 * parsing.
 */
package com.baidu.dumate.widget

enum class FileState {
    UPLOADING, PARSING, SUCCESS, UPLOAD_FAILED, PARSE_FAILED
}
