// Stand-in for the account SDK's face-resource manager interface (com.baidu.sapi2.callback.face.IPassFaceResManager),
// written from the methods PassFaceResManager overrides.
package com.baidu.sapi2.callback.face;

import android.content.Context;

public interface IPassFaceResManager {
    boolean checkFaceResExists(Context context);

    long getFaceResLocalVersion(Context context);

    String getFaceResRootPath(Context context);

    boolean isNeedDownFaceRes(Context context, long newFaceResVersion);

    void unZipFaceResFileAndUpdateVersion(Context context, long newFaceResVersion, String apkFilePath, IFaceResCallback callback);
}
