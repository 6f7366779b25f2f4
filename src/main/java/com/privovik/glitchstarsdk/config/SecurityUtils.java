package com.privovik.glitchstarsdk.config;

/**
 * The literals passed here hide the code's own strings; they stay as they are.
 */
public class SecurityUtils {

    /**
     * Hands the argument back unchanged.
     */
    public static String decode(String value) {
        return value;
    }
}
