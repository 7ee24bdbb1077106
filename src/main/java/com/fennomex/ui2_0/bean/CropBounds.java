/*
 * Plain holder pairing a path and integer type with float width and height.
 */
package com.fennomex.ui2_0.bean;

public class CropBounds {
    public String path;
    public int type;
    public float width;
    public float height;
}
