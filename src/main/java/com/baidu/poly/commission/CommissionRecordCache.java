/*
 * Keeps a bounded list of commission records as a JSON array in one file in the app's files
 * directory, and uploads that list on a background thread. Reading the file also deletes it, so a
 * load hands the records over to the caller. addRecord reads the array, appends to it and writes
 * it back. uploadRecords loads the array, sends it, and writes it back when the result code is 1.
 */
package com.baidu.poly.commission;

import com.baidu.poly.app.AppContext;
import com.baidu.poly.http.api.NetWorkApiKt;
import com.baidu.poly.settle.SettleResultListener;
import com.baidu.poly.thread.ThreadPoolUtil;
import com.baidu.poly.util.IoUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 佣金记录缓存类
 */
public class CommissionRecordCache {

    private static final String FILE_NAME = "poly_cashier_commission_record_cache.json";
    /**
     * Upper bound on stored records; addRecord drops the oldest entry once an append makes the
     * array longer than this.
     */
    private static final int CACHE_SIZE = 100;

    /**
     * @return 佣金缓存记录，约定返回为JSONArray
     */
    public static JSONArray loadRecords() {
        // Returns null when there is no file or its content is not a JSON array. A successful call
        // deletes the file, so a second call returns null until something writes again.
        JSONArray cache = readCache();
        return cache;
    }

    // 读取成功后删除缓存文件；解析失败时保留文件并返回null
    private static synchronized JSONArray readCache() {
        File file = new File(AppContext.getContext().getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        JSONArray array = null;
        try {
            String content = IoUtil.readFile(file);
            array = new JSONArray(content);
        } catch (JSONException e) {
            // array is still null here because the JSONArray constructor threw, and the file is
            // left in place.
            return array;
        }

        // The file is deleted only after a successful parse, so the returned array is the only
        // copy of the records.
        file.delete();
        return array;
    }

    /**
     * 保存佣金记录，数据是JSON数组，表示一次缓存保存多条记录
     */
    public static void saveRecords(JSONArray array) {
        writeCache(array);
    }

    /**
     * 保存某条佣金记录
     */
    public static void addRecord(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            // Stamps the record with whole seconds as a string, e.g. 12345 ms gives "12". A failed
            // put is ignored and the record is stored without the stamp.
            jsonObject.put("operateTime", String.valueOf(System.currentTimeMillis() / 1000));
        } catch (JSONException e) {
        }
        JSONArray array = readCache();
        if (array == null) {
            array = new JSONArray();
        }
        array.put(jsonObject);
        // Only one entry is removed: with 100 stored records, appending a 101st drops index 0 and
        // 100 remain.
        if (array.length() > CACHE_SIZE) {
            array.remove(0);
        }

        writeCache(array);
    }

    private static synchronized void writeCache(JSONArray array) {
        // Nothing is written for an empty array, and readCache has already deleted the file, so no
        // cache file remains in that case.
        if (array == null || array.length() == 0) {
            return;
        }
        File file = new File(AppContext.getContext().getFilesDir(), FILE_NAME);
        IoUtil.writeFile(array.toString(), file);
    }

    /**
     * 上传记录
     * @param resultListener 结果控制
     */
    public static void uploadRecords(final SettleResultListener resultListener) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the pool thread. The load deletes the cache file before sending, so
                // until the result arrives the records exist only in this array.
                final JSONArray array = loadRecords();
                if (array == null) {
                    return;
                }

                NetWorkApiKt.sendRecords(array, new SettleResultListener() {
                    @Override
                    public void onResult(int result, String msg) {
                        if (resultListener != null) {
                            resultListener.onResult(result, msg);
                        }
                        // The listener is told first. On result code 1 the sent array is written
                        // back to the file for a later upload; any other result leaves it removed.
                        if (result == 1) {
                            saveRecords(array);
                        }
                    }
                });
            }
        });
    }
}
