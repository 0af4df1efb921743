// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): its native cipher,
// whose library is not in this build.
package com.baidu.sofire.jni;

public class Asc {
    public native byte[] dr(byte[] data, byte[] key);

    public native byte[] ar(byte[] data, byte[] key);
}
