package com.baidu.tzeditor.view.pag;

/**
 * Driven through PagObserver, which passes each call to every registered controller and ORs the
 * start results.
 */
public interface ITzPagViewController {

    /**
     * 判断当前是否有pag任务
     * @return 是否有pag任务
     */
    boolean hasPagTask();

    /**
     * 删除生成文件
     */
    void deleteFile();

    /**
     * 获取pag文件生成路径
     * @param directory 目录
     * @param modifyTime 修改时间
     * @return pag文件生成路径
     */
    String getPath(String directory, String modifyTime);

    /**
     * 释放资源
     */
    void release();

    /**
     * 开始
     * @param cutter 结果
     * @return 是否成功
     */
    boolean start(IPagViewCut cutter);

    /**
     * 停止
     */
    void stop();
}
