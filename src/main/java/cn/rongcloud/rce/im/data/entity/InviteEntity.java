package cn.rongcloud.rce.im.data.entity;

/**
 * 邀请接口返回数据
 *
 */
public class InviteEntity {

}
