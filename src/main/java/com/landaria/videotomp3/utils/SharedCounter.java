/*
 * Holds one process-wide mutable int, starting at zero, with no synchronization around it.
 */
package com.landaria.videotomp3.utils;

public class SharedCounter {
    public static int count = 0;
}
