/*
 * Takes only task_id from the async TTS submission reply into mTaskId, which stays null if the key
 * is missing.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

/*                     以下为返回json格式类型                        */
/*
  {
        "task_id" : "value",
  }
*/

public class TtsAsyncData {
    @SerializedName("task_id")
    public String mTaskId;
}
