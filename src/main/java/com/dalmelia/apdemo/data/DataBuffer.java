/*
 * Two static strings shared by all callers; both start empty and nothing here resets them.
 */
package com.dalmelia.apdemo.data;

/**
 * A trace of the link state for debugging: the last state text and a string of 1 (connected) and
 * 0 (dropped) marks.
 */
public class DataBuffer {
    public static String showtext = "", showtext0 = "";
}
