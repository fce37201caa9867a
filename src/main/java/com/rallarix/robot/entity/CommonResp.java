package com.rallarix.robot.entity;

/**
 * description：收藏列表增删的返回结果 (the same ret and msg as BaseResp)
 */
public class CommonResp extends BaseResp {
}
