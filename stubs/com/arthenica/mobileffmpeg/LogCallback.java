package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's log callback: gets each line ffmpeg prints.
 */
public interface LogCallback {
    void apply(LogMessage message);
}
