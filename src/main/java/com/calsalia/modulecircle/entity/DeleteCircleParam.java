/*
 * Request body naming, by business key, the circle post to delete.
 */
package com.calsalia.modulecircle.entity;

import java.io.Serializable;

public class DeleteCircleParam implements Serializable{

    /**
     * 业务id
     */
    public String dataKey;
}
