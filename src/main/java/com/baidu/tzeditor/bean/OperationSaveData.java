/*
 * Carries one mutable flag, false by default. setSaveData returns this, so an operation can set
 * the flag and return the object in one expression.
 */
package com.baidu.tzeditor.bean;

// 标志该操作是否已将数据保存到VE中，也代表是否需要对此次操作进行存储，
// 针对添加、删除操作保存数据后可以返回true，
// 针对变更移动、变速、音量等操作，完成操作后保存数据再返回true
public class OperationSaveData {
    boolean saveData;

    public boolean isSaveData() {
        return saveData;
    }

    public OperationSaveData setSaveData(boolean saveData) {
        this.saveData = saveData;
        return this;
    }
}
