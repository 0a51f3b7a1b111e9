package com.brilelia.dkjt.model;

import java.io.Serializable;

/**
 * A width and height in pixels, shown as a resolution such as 1080x1920.
 */
public class Bounds implements Serializable {
    public int width;
    public int height;

    public Bounds(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
