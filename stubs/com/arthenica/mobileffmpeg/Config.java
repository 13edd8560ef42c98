package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's Config: keeps the one registered log callback and the output of the
 * last command that d_2 ran.
 */
public class Config {
    private static volatile LogCallback callback;
    private static volatile String lastCommandOutput = "";

    /**
     * Registers the callback that gets every ffmpeg output line; it replaces the one before.
     */
    public static void c(LogCallback logCallback) {
        callback = logCallback;
    }

    /**
     * The whole output of the last command.
     */
    public static String i() {
        return lastCommandOutput;
    }

    static void setLastCommandOutput(String output) {
        lastCommandOutput = output;
    }

    static void log(String line) {
        LogCallback current = callback;
        if (current != null) {
            // As the library does, a failing callback does not stop the run.
            try {
                current.apply(new LogMessage(line));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
