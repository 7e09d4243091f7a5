/*
 * Serializable response envelope that holds a code, a message and a payload of type T.
 */
package com.calsalia.version;

import java.io.Serializable;

public class VersionInfo<T> implements Serializable{

    private String code;
    private String msg;
    private T data;


}
