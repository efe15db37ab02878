package com.zenralix.pslocker;

/** An ad size; 0 means not given. */
public final class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
