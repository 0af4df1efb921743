/*
 * Defines an exception whose message ties it to an empty bceUserId.
 */
package com.baidu.dumate.voiceinput

class AsrAudioUploader {

    class NotLoggedInException : IllegalStateException("bceUserId is empty (not logged in)")
}
