package com.baidu.tzeditor.view.pag;

import java.util.List;

/**
 * Listener for a PAG frame export. Every call carries id and path so one listener can tell runs
 * apart; onResult may list several modules, one per exported PAG.
 */
public interface IPagViewCut {
    /**
     * 开始帧处理
     * @param id id
     * @param path 路径
     */
    void onStart(String id, String path);

    /**
     * 处理结果
     * @param id id
     * @param path 路径
     * @param success 是否成功
     * @param frameDataList 结果集。。支持一次导出多个pag
     */
    void onResult(String id, String path, boolean success, List<TzPagModule> frameDataList);

    /**
     * 处理进度
     * @param id id
     * @param path 路径
     * @param totalNum 总帧数
     * @param position 第几帧
     */
    void onProgress(String id, String path, int totalNum, int position);

    /**
     * 停止
     * @param id id
     * @param path 路径
     */
    void onStop(String id, String path);
}
