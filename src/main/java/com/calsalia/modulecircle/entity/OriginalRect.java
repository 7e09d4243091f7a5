/*
 * Integer left, top, width and height of a rectangle, used by image previews.
 */
package com.calsalia.modulecircle.entity;

import java.io.Serializable;

public class OriginalRect implements Serializable {

    public int left;
    public int top;
    public int width;
    public int height;
}
