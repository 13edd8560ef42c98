package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's LogMessage: one line of ffmpeg output, as given to LogCallback.
 */
public class LogMessage extends h {
    public LogMessage(String text) {
        super(text);
    }
}
