/*
 * Holds one shared height total, created on the first getInstance call; sumHeight adds to it and
 * setHeight replaces it, e.g. setHeight(0) followed by sumHeight(40) twice gives 80.
 */
package com.fenvirex.util;

public class InterestLVHeightUtil {
    private int height = 0;

    private static InterestLVHeightUtil instance = null;

    private InterestLVHeightUtil() {

    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public static InterestLVHeightUtil getInstance() {
        if (instance == null) {
            instance = new InterestLVHeightUtil();
        }
        return instance;
    }

    public void sumHeight(int i) {
        height = height + i;
    }
}
