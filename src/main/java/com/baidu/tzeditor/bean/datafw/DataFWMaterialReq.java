/*
 * Request body built through setters. It carries a task id, a list of MaterialReq time ranges and
 * a list of TextReq entries. When serialized, these appear under the keys task_id, material_list
 * and text_list.
 */
package com.baidu.tzeditor.bean.datafw;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataFWMaterialReq {
    //id:task_id
    @SerializedName("task_id")
    private String taskId;

    /**
     * Unset lists stay null. Gson's default serialization omits null fields, so the key is then
     * left out of the output.
     */
    @SerializedName("material_list")
    private List<MaterialReq> materialList;

    /**
     * The Java name textReqList differs from the JSON key text_list. Rename the field freely, but
     * keep the annotation intact.
     */
    @SerializedName("text_list")
    private List<TextReq> textReqList;

    public List<MaterialReq> getMaterialList() {
        return materialList;
    }

    public String getTaskId() {
        return taskId;
    }

    public List<TextReq> getTextReqList() {
        return textReqList;
    }

    public void setMaterialList(List<MaterialReq> materialList) {
        this.materialList = materialList;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTextReqList(List<TextReq> textReqList) {
        this.textReqList = textReqList;
    }
}
