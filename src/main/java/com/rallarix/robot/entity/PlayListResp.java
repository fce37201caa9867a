/*
 * Adds a single raw datas string to the fields inherited from BaseResp.
 */
package com.rallarix.robot.entity;

/**
 * description：查询机器人当前待播放列表  Response
 */

public class PlayListResp extends BaseResp {
    public String datas;
}
