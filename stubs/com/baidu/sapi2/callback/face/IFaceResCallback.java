// Stand-in for the account SDK's face-resource unzip callback (com.baidu.sapi2.callback.face.IFaceResCallback).
package com.baidu.sapi2.callback.face;

public interface IFaceResCallback {
    void onFaceResUnzipSuccess(long version);

    void onFaceResUnzipFailure();
}
