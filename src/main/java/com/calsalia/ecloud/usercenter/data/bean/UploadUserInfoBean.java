package com.calsalia.ecloud.usercenter.data.bean;

/**
 * Reply of the avatar upload: the pointer (address) of the stored picture.
 */
public class UploadUserInfoBean {

    private String headPointer;

    public String getHeadPointer() {
        return headPointer;
    }
}
