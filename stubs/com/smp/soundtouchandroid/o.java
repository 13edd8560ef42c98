package com.smp.soundtouchandroid;

/**
 * Stand-in for a file-name helper of the soundtouch-android library, which is not served.
 */
public class o {
    /**
     * The file's extension with its dot, or "" when the name has none.
     */
    public static String j(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }
}
