/*
 * Manages the on-device face-recognition resources. It copies the asset and native-library entries
 * of a downloaded APK into a private files directory, records the installed version in
 * LocalConfigOptions, and reports whether the files exist and whether a requested version must be
 * fetched. A reset step wipes the directory, clears the stored version and drops the callback's
 * package info; it runs before every existence check. Installs go through
 * unZipFaceResFileAndUpdateVersion, which moves work off the main thread, skips the copy when the
 * stored version already covers the request, and writes the new version only after a successful
 * copy.
 */
package com.baidu.pass.biometrics.base.faceres;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.pass.biometrics.base.debug.Log;
import com.baidu.pass.biometrics.base.dynamicupdate.LocalConfigOptions;
import com.baidu.pass.biometrics.base.faceres.asset.FaceAssetsLoader;
import com.baidu.pass.biometrics.base.faceres.asset.FacePluginPathHelper;
import com.baidu.pass.biometrics.base.faceres.lib.PassFaceSDKSoLoader;
import com.baidu.pass.biometrics.base.faceres.util.ApkAssetFileCopyUtils;
import com.baidu.pass.biometrics.face.liveness.PassFaceRecogManager;
import com.baidu.sapi2.callback.face.IFaceResAbility;
import com.baidu.sapi2.callback.face.IFaceResCallback;
import com.baidu.sapi2.callback.face.IPassFaceResManager;

import java.io.File;

public class PassFaceResManager implements IPassFaceResManager {
    public static final String TAG = "PassFaceResManager";

    private static final String FACE_FILE_DIR_NAME    = "/sapi2_face_file";
    private static final int    RES_FORMAT_VERSION    = 1;
    /**
     * The format number is part of the directory name, so raising RES_FORMAT_VERSION points every
     * path at a fresh directory instead of reusing files from the old layout.
     */
    private static final String FACE_RES_DIR_NAME     = "face_res_v" + RES_FORMAT_VERSION;


    public static PassFaceResManager getInstance() {
        return Holder.getInstance();
    }

    /**
     * Builds the install root as <filesDir> + "/sapi2_face_file" + separator + "face_res_v1";
     * checkNeedReset deletes this directory and ApkAssetFileCopyUtils writes entries beneath it.
     */
    public static String getPassFaceResDirPath(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getFilesDir());
        sb.append(FACE_FILE_DIR_NAME);
        sb.append(File.separator);
        sb.append(FACE_RES_DIR_NAME);

        return sb.toString();
    }

    /**
     * Returns false without touching the filesystem when the path is empty or the APK is absent;
     * any exception from the copy is logged and turned into false, so callers only ever see a
     * boolean.
     */
    public static boolean unZipFaceResFileAndMoveToAssets(Context context, String apkFilePath) {
        if (TextUtils.isEmpty(apkFilePath)) {
            Log.d(TAG, TAG + "#unZipFaceResFileAndMoveToAssets:apkFilePath is empty");
            return false;
        }

        File apkFile = new File(apkFilePath);
        if (!apkFile.exists()) {
            Log.d(TAG, TAG + "#unZipFaceResFileAndMoveToAssets:apkFilePath is not exist");
            return false;
        }

        try {
            long begin = System.currentTimeMillis();
            boolean ret = ApkAssetFileCopyUtils.copyFaceResFileFromApk(context, apkFilePath);
            long costTime = System.currentTimeMillis() - begin;
            Log.d(TAG, TAG + "#unZipFaceResFileAndMoveToAssets:costtime " + "is " + costTime);
            return ret;
        } catch (Exception e) {
            Log.d(TAG, TAG + "#unZipFaceResFileAndMoveToAssets#Exception" + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Static bridge so the anonymous worker Runnable can reach the private implementation through
     * an explicit instance.
     */
    public static boolean callUnZipFaceResFileAndUpdateVersionImpl(PassFaceResManager manager, Context context,  long newFaceResVersion, String apkFilePath) {
        return manager.unZipFaceResFileAndUpdateVersionImpl(context, newFaceResVersion, apkFilePath);
    }

    private PassFaceResManager() {
    }

    @Override
    public boolean checkFaceResExists(Context context) {
        // The reset check runs first, and when it wipes the directory this returns false at once,
        // so a caller will download and reinstall; otherwise both the native library and the asset
        // files must be present.
        if (checkNeedReset(context, false)) {
            return false;
        }
        boolean soExists = PassFaceSDKSoLoader.passFaceSoExists(context);
        boolean assetsFileExists = FaceAssetsLoader.assetsFileExists(context);

        if (soExists && assetsFileExists) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param forceReset true 强制重置
     * @return true 需要重置并执行了重置过程 false不需要重置（当前版本已经重置过）
     */
    public boolean checkNeedReset(Context context, boolean forceReset) {
        //检测本地版本重置状态
        final String resetVersion = "5";
        // The stored reset marker is compared with the constant above; once it is at least that
        // value and no force is requested, the method returns false and does nothing, so the wipe
        // happens once per reset value.
        String localResetVersion = LocalConfigOptions.getInstance(context).getFaceResResetVersion();
        Log.d(TAG,
                TAG + " # getFaceResLocalResetVersion:" + localResetVersion
                        + ", foreReset:" + forceReset
                        + ", resetVersion:" + resetVersion);

        long localResetVersionLong = LocalConfigOptions.parseLong(localResetVersion);
        if (localResetVersionLong >= Long.valueOf(resetVersion) && forceReset == false) {
            return false;
        }

        //删除文件
        String filePath = PassFaceResManager.getPassFaceResDirPath(context);
        // Deletion failures are only logged, and the reset marker is still written afterwards, so
        // a partial delete is not retried unless forced.
        try {
            File file = new File(filePath);
            if (file.exists()) {
                deleteDirectory(file);
                Log.d(TAG, TAG + " # deleteDirectory:" + filePath + ", localResetVersion" + localResetVersionLong);
            }
        } catch (Exception e) {
            Log.d(TAG, TAG + " # deleteDirectory: Exception" + e.getMessage());
        }

        //清空本地缓存版本号
        LocalConfigOptions.getInstance(context).setFaceResVersion("");

        //设置本地版本重置状态
        LocalConfigOptions.getInstance(context).setFaceResResetVersion(resetVersion);

        //删除人脸采集业务回调的配置信息
        IFaceResAbility faceResAbility = PassFaceRecogManager.getInstance().getConfiguration().faceResAbility;
        // The configuration's ability hook may be unset; when present, its stored package info is
        // removed along with the local files.
        if (faceResAbility != null) {
            Log.d(TAG, TAG + " # deletePackageInfo:");
            faceResAbility.deletePackageInfo();
        }

        return true;
    }

    /**
     * Depth-first delete: children go before their parent, since File.delete fails on a non-empty
     * directory. A null argument returns false; a plain file is simply deleted.
     */
    private boolean deleteDirectory(File file) {
        if (null != file && file.isDirectory()) {
            File[] fileList = file.listFiles();
            // 遍历文件夹
            if (fileList != null) {
                for (File subFile : fileList) {
                    if (subFile.isDirectory()) {
                        deleteDirectory(subFile);
                    }
                    // The result is ignored here; a leftover child only shows up as the final
                    // delete of the parent returning false.
                    subFile.delete();
                }
            }
        }
        // 删除目录
        return file != null && file.delete();
    }

    @Override
    public long getFaceResLocalVersion(Context context) {
        // Reads the version string saved after the last successful install; checkNeedReset clears
        // it.
        String faceResVersionStr = LocalConfigOptions.getInstance(context).getFaceResVersion();
        Log.d(TAG, TAG + " # getFaceResLocalVersion:" + faceResVersionStr);
        return LocalConfigOptions.parseLong(faceResVersionStr);
    }

    @Override
    public String getFaceResRootPath(Context context) {
        return FacePluginPathHelper.getDestAssetsFilePath(context) + File.separator;
    }

    @Override
    public boolean isNeedDownFaceRes(Context context, long newFaceResVersion) {
        long faceResLocalVersion = getFaceResLocalVersion(context);
        // Only a positive stored version at least as high as the requested one can skip the
        // download, and then only if the files are still on disk. E.g. local 3 with remote 2 or 3
        // checks the files; local 3 with remote 4 returns true; local 0 returns true.
        if (faceResLocalVersion > 0 && faceResLocalVersion >= newFaceResVersion) {
            boolean exists = checkFaceResExists(context);
            Log.d("PassFaceResManager", "PassFaceResManager # isNeedDownFaceRes: exists:" + exists);
            return !exists;
        }
        Log.d("PassFaceResManager", "PassFaceResManager # isNeedDownFaceRes: true,"
                        + " remoteVersion:" + newFaceResVersion
                        + ", localVersion:" + faceResLocalVersion);

        return true;
    }

    @Override
    public void unZipFaceResFileAndUpdateVersion(final Context context, final long newFaceResVersion, final String apkFilePath, final IFaceResCallback callback) {

        // On the main looper the copy runs on a new thread and the callback fires on that thread.
        // From any other thread it runs synchronously, and the callback fires on the caller's
        // thread before this returns.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("PassFaceResManager", "PassFaceResManager" +
                            "#unZipFaceResFileAndUpdateVersion#fromMain:"
                            + " newVersion:" + newFaceResVersion
                            + ", apkPath:" + apkFilePath);

                    boolean success = callUnZipFaceResFileAndUpdateVersionImpl(PassFaceResManager.this, context, newFaceResVersion, apkFilePath);
                    if (callback != null) {
                        if (success) {
                            callback.onFaceResUnzipSuccess(newFaceResVersion);
                        } else {
                            callback.onFaceResUnzipFailure();
                        }
                    }
                }
            }).start();
        } else {
            Log.d("PassFaceResManager", "PassFaceResManager" +
                    "#unZipFaceResFileAndUpdateVersion#fromChild:"
                    + " newVersion:" + newFaceResVersion
                    + ", apkPath:" + apkFilePath);

            boolean success = unZipFaceResFileAndUpdateVersionImpl(context, newFaceResVersion, apkFilePath);

            if (callback != null) {
                if (success) {
                    callback.onFaceResUnzipSuccess(newFaceResVersion);
                } else {
                    callback.onFaceResUnzipFailure();
                }
            }
        }

    }


    private boolean unZipFaceResFileAndUpdateVersionImpl(Context context,  long newFaceResVersion, String apkFilePath) {
        // When no download is needed this reports success without copying or changing the stored
        // version, so the callback receives newFaceResVersion even if the stored one is higher.
        boolean needDownFaceRes = isNeedDownFaceRes(context, newFaceResVersion);
        if (!needDownFaceRes) {
            Log.d("PassFaceResManager", "PassFaceResManager#unZipFaceResFileAndUpdateVersionImpl:do not need unzip face res");
            return true;
        }

        boolean unZipSuccess = unZipFaceResFileAndMoveToAssets(context, apkFilePath);
        if (unZipSuccess) {
            // The version is stored only after a successful copy, so a failed copy keeps the
            // earlier stored version and isNeedDownFaceRes will ask for the download again.
            LocalConfigOptions.getInstance(context).setFaceResVersion(newFaceResVersion + "");
        }
        return unZipSuccess;
    }


    public static class Holder {
        /**
         * Created when Holder is first loaded, which is on the first getInstance call, giving one
         * shared instance.
         */
        private static PassFaceResManager instance = new PassFaceResManager();

        public static PassFaceResManager getInstance() {
            return instance;
        }
    }
}
