// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): the interface its
// host entry F implements.
package com.baidu.sofire.ac;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.Map;

public interface FI {
    byte[] ad(byte[] data, byte[] key);

    byte[] ae(byte[] data, byte[] key);

    boolean chh(Context context, String type);

    void cm(String className, String packageName, String method, Callback callback, Class<?>[] paramType, Object... param);

    Pair<Integer, Object> cmsi(int sid, String method, Class<?>[] paramType, Object... param);

    boolean cp(Context context);

    int fg();

    Context gct();

    String gdtk(Context context);

    SharedPreferences getCustomMutiProcessSharedPreferences(Context context, String key);

    Pair<Boolean, DeviceInfoCallback> getDeviceInfoCallback();

    SharedPreferences getPlatformPrivateSharedPreferences(Context context);

    SharedPreferences getPlatformSharedSharedPreferences(Context context);

    Map<Long, Throwable> gg();

    Map<Long, Throwable> gi();

    String gm(String key, String ver);

    String goh(Context context);

    String gom(Context context);

    Map<Integer, String> gpd();

    String gpi(String key);

    String gs(String key);

    String gsv();

    String gta(Context context);

    String gzd(Context context);

    String p(String key);

    void r(String key, IntentFilter intentFilter, String receiver, String permission);

    byte[] rd(byte[] data, byte[] key);

    byte[] re(byte[] data, byte[] key);

    void rf(Context context);

    void s(int key, boolean value);

    void sdts(int key);

    void sp(String key, boolean value);

    void sse(Context context, String eid, Map<String, Object> data, boolean useNativeToken);

    void sser(Context context, String eid, Map<String, Object> data);

    void u(String key);

    void ur(String key, IntentFilter intentFilter, String receiver, String permission);
}
