package com.arthenica.mobileffmpeg;

/**
 * Stand-in for the payload mobile-ffmpeg hands to its callback: one line of ffmpeg output.
 */
public class h {
    private final String text;

    public h(String text) {
        this.text = text;
    }

    /**
     * The line's text.
     */
    public String b() {
        return text;
    }
}
