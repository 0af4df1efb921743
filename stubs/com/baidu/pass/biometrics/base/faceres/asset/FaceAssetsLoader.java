// Stand-in for the face SDK's asset loader (com.baidu.pass.biometrics.base.faceres.asset.FaceAssetsLoader): the
// assets exist when their directory holds files.
package com.baidu.pass.biometrics.base.faceres.asset;

import android.content.Context;

import java.io.File;

public final class FaceAssetsLoader {
    private FaceAssetsLoader() {}

    public static boolean assetsFileExists(Context context) {
        String[] names = new File(FacePluginPathHelper.getDestAssetsFilePath(context)).list();
        return names != null && names.length > 0;
    }
}
