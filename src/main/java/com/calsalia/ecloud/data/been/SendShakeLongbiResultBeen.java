package com.calsalia.ecloud.data.been;

/**
 * Reply of the coin transfer: code "0" on success, msg the text to show either way.
 */
public class SendShakeLongbiResultBeen {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
