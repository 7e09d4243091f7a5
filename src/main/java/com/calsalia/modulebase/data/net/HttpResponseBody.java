package com.calsalia.modulebase.data.net;

import java.io.Serializable;

/**
 * Envelope of every app server reply: code "0" means success (see DefaultSubscriber); on other
 * codes msg explains the failure and schema, when present, names what the client should do
 * (lflx://toast, lflx://dialog, a page to open ...). data is the payload.
 */
public class HttpResponseBody<T> implements Serializable {

    private String code;
    private String msg;
    private String schema;
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public String getSchema() {
        return schema;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
