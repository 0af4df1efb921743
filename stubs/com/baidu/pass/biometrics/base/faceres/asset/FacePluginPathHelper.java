// Stand-in for the face SDK's path helper (com.baidu.pass.biometrics.base.faceres.asset.FacePluginPathHelper): the
// face resources are unpacked (by ApkAssetFileCopyUtils) into <filesDir>/sapi2_face_file/face_res_v1, the directory
// PassFaceResManager.getPassFaceResDirPath names, with the assets under assets/ and the native libraries under lib/.
package com.baidu.pass.biometrics.base.faceres.asset;

import android.content.Context;

import java.io.File;

public final class FacePluginPathHelper {
    private FacePluginPathHelper() {}

    public static String getDestAssetsFilePath(Context context) {
        return resDir(context) + File.separator + "assets";
    }

    /** Where the unpacked native libraries are; used by PassFaceSDKSoLoader. */
    public static String getDestLibPath(Context context) {
        return resDir(context) + File.separator + "lib";
    }

    private static String resDir(Context context) {
        return context.getFilesDir() + "/sapi2_face_file" + File.separator + "face_res_v1";
    }
}
