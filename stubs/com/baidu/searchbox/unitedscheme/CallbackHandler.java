// Stand-in for the searchbox "united scheme" callback channel (Baidu SDK, not served): delivers a
// result to the named callback of the page that sent the scheme.
package com.baidu.searchbox.unitedscheme;

public interface CallbackHandler {
    void handleSchemeDispatchCallback(String callback, String params);
}
