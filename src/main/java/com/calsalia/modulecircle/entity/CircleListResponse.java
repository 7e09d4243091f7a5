package com.calsalia.modulecircle.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the feed list call. Unlike the other calls it is not wrapped in HttpResponseBody: code
 * "0" means success, "EU7006" no work circle permission; msg and schema explain other codes.
 * Serializable because the presenter caches the last page.
 */
public class CircleListResponse implements Serializable {

    private String code;
    private String msg;
    private String schema;
    private List<CircleListEntity> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getSchema() {
        return schema;
    }

    public List<CircleListEntity> getData() {
        return data;
    }
}
