// Stand-in for the face SDK's native-library loader (com.baidu.pass.biometrics.base.faceres.lib.PassFaceSDKSoLoader):
// the libraries exist when the unpacked lib/ directory holds a .so file.
package com.baidu.pass.biometrics.base.faceres.lib;

import android.content.Context;

import com.baidu.pass.biometrics.base.faceres.asset.FacePluginPathHelper;

import java.io.File;

public final class PassFaceSDKSoLoader {
    private PassFaceSDKSoLoader() {}

    public static boolean passFaceSoExists(Context context) {
        return containsSo(new File(FacePluginPathHelper.getDestLibPath(context)));
    }

    private static boolean containsSo(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File f : files) {
            if (f.isDirectory() ? containsSo(f) : f.getName().endsWith(".so")) {
                return true;
            }
        }
        return false;
    }
}
