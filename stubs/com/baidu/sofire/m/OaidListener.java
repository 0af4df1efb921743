// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): the OAID listener
// it gives the MSA SDK, which in this build never calls it.
package com.baidu.sofire.m;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class OaidListener implements IIdentifierListener {
    private final String[] result;
    private final boolean[] done;

    public OaidListener(String[] result, boolean[] done) {
        this.result = result;
        this.done = done;
    }
}
