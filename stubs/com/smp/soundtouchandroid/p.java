package com.smp.soundtouchandroid;

/**
 * Stand-in for soundtouch-android's shared state: the path of the file the writer (t) wrote last
 * and whether that write succeeded.
 */
public class p {
    public static volatile String r;
    public static volatile boolean q;
}
