/*
 * TTS reply with each snake_case key mapped into an m-prefixed public String field; any field is
 * null when its key is absent, so callers must check audio data, link and error text before use.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

/*                     以下为返回json格式类型                        */
/*
  {
        "audio_data" : "value",
        "audio_link" : "value",
        "err_info" : "value",
        "person_id" : "value",
  }
*/

public class TtsData {

    @SerializedName("audio_data")
    public String mAudioData;
    @SerializedName("audio_link")
    public String mAudioLink;
    @SerializedName("err_info")
    public String mErrInfo;
    @SerializedName("person_id")
    public String mPersonId;
}
