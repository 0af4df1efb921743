/*
 * Top-level result of a music recommendation: music_list becomes a list of MusicListBean entries,
 * each wrapping a Music, scene_list a list of strings and task_finish an int.
 */
package com.baidu.tzeditor.bean.recommend;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

//推荐音频属性bean
public class MusicRecommendData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null, not an empty list, when music_list is absent, so check before iterating.
     */
    @SerializedName("music_list")
    private List<MusicListBean> musicList;

    @SerializedName("scene_list")
    private List<String> sceneList;

    @SerializedName("task_finish")
    private int taskFinish;

    public List<MusicListBean> getMusicList() {
        return this.musicList;
    }

    public List<String> getSceneList() {
        return this.sceneList;
    }

    public int getTaskFinish() {
        return this.taskFinish;
    }

    public void setMusicList(List<MusicListBean> musicList) {
        this.musicList = musicList;
    }

    public void setSceneList(List<String> sceneList) {
        this.sceneList = sceneList;
    }

    public void setTaskFinish(int taskFinish) {
        this.taskFinish = taskFinish;
    }
}
