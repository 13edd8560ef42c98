package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's LogMessage: one line of ffmpeg output, as given to LogCallback.
 */
public class LogMessage {
    private final String text;

    public LogMessage(String text) {
        this.text = text;
    }

    /**
     * The line's text.
     */
    public String b() {
        return text;
    }
}
