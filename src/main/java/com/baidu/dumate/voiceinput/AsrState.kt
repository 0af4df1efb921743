/*
 * Enumerates six Asr states, from IDLE through FINISHED and ERROR.
 */
package com.baidu.dumate.voiceinput

enum class AsrState {
    IDLE,
    READY,
    LISTENING,
    RECOGNIZING,
    FINISHED,
    ERROR,
}
