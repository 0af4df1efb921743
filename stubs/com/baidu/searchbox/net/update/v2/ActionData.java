// Stand-in for the searchbox config-update command payload (Baidu SDK, not served): the version
// and data that the server sent for one action.
package com.baidu.searchbox.net.update.v2;

public class ActionData<T> {
    public String version;
    public T data;
}
