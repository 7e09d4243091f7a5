/*
 * Holds small and original image URLs, a position and the original on-screen rectangle.
 */
package com.calsalia.modulecircle.entity;

import java.io.Serializable;

public class CirclePreviewEntity implements Serializable{

    public String smallImageUrl;
    public String originalImageUrl;
    public int position;
    public OriginalRect rect;
}
