// Stand-in for the account SDK's web-login listener (com.baidu.sapi2.shell.listener.WebAuthListener).
package com.baidu.sapi2.shell.listener;

import com.baidu.sapi2.shell.result.WebAuthResult;

public interface WebAuthListener {
    void onSuccess(WebAuthResult result);

    void onFailure(WebAuthResult result);
}
