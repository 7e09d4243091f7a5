package com.calsalia.ecloud.rongcloud.data.entity;

/**
 * 红包发送结果: the packet's id and the greeting to put into the red packet message.
 */
public class SendRedPacketEntity {

    private String redPacketId;
    private String content;

    public String getRedPacketId() {
        return redPacketId;
    }

    public String getContent() {
        return content;
    }
}
