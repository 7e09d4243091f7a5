package com.calsalia.ecloud.rongcloud.data.entity;

/**
 * 红包领取结果. Only its presence is read: a returned entity means the packet was opened.
 */
public class OpenRedPacketEntity {
}
