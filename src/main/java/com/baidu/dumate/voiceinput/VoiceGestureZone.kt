package com.baidu.dumate.voiceinput

/**
 * The three zones a voice gesture maps to: cancel-send, edit, release-send.
 */
enum class VoiceGestureZone {
    CANCEL_SEND,
    EDIT,
    RELEASE_SEND,
}
