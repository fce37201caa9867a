/*
 * Carries the play list sent to the robot: the media entries, the index to start from, and whether
 * to start at once. The nested PlayListItemData is the shape of one entry in the stored list read
 * back from the robot.
 */
package com.rallarix.robot.entity;

import java.util.List;

/**
 * description：发送给机器人的播放列表（SEND_PLAY_LIST_V2）
 * Sent as JSON, so the field names are the wire names: mediaEntityDatas, point_index and
 * play_immediately.
 */
public class PlayListData {

    private List<MediaEntity> mediaEntityDatas; //播放列表
    /**
     * Index into mediaEntityDatas. The setter stores any int with no check against the list size,
     * so 5 on a three-entry list is kept as 5.
     */
    private int point_index;                    //从第几首开始播放
    private boolean play_immediately;           //是否立即播放

    public List<MediaEntity> getMediaEntityDatas() {
        return mediaEntityDatas;
    }

    public int getPoint_index() {
        return point_index;
    }

    public boolean isPlay_immediately() {
        return play_immediately;
    }

    /**
     * Stores the caller's list reference itself. Changes the caller makes to that list later are
     * visible here and in whatever is sent afterwards.
     */
    public void setMediaEntityDatas(List<MediaEntity> mediaEntityDatas) {
        this.mediaEntityDatas = mediaEntityDatas;
    }

    public void setPoint_index(int point_index) {
        this.point_index = point_index;
    }

    public void setPlay_immediately(boolean play_immediately) {
        this.play_immediately = play_immediately;
    }

    @Override
    public String toString() {
        return "PlayListData{" +
                "mediaEntityDatas=" + mediaEntityDatas +
                ", point_index=" + point_index +
                ", play_immediately=" + play_immediately +
                '}';
    }

    /**
     * One entry of the robot's stored play list, as the datas JSON of PlayListResp holds it.
     */
    public static class PlayListItemData {
        /**
         * Holds only name and url, with no cover. It defines no equals, so two items with the same
         * values compare by identity.
         */
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "PlayListItemData{" +
                    "name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
