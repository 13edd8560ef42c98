package com.arthenica.mobileffmpeg;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the FFmpeg entry class of the mobile-ffmpeg library, which is not served. It runs
 * Debian's ffmpeg binary as a process with the app's arguments unchanged (only -nostdin is added),
 * hands every output line to the callback registered with Config.c and keeps the whole output for
 * Config.i.
 */
public class d_2 {
    private static Process running;
    private static boolean cancelled;

    /**
     * Runs ffmpeg with these arguments and returns its exit code; a cancelled run returns 255.
     */
    public static int d(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-nostdin");
        command.addAll(Arrays.asList(arguments));
        StringBuilder output = new StringBuilder();
        Process process;
        synchronized (d_2.class) {
            cancelled = false;
            try {
                process = new ProcessBuilder(command).redirectErrorStream(true).start();
            } catch (IOException e) {
                Config.setLastCommandOutput(e.toString());
                return 1;
            }
            running = process;
        }
        try (InputStream in = process.getInputStream()) {
            StringBuilder line = new StringBuilder();
            int c;
            // ffmpeg ends its progress lines with '\r', the others with '\n'.
            while ((c = in.read()) != -1) {
                if (c == '\n' || c == '\r') {
                    if (line.length() > 0) {
                        output.append(line).append('\n');
                        Config.log(line.toString());
                        line.setLength(0);
                    }
                } else {
                    line.append((char) c);
                }
            }
            if (line.length() > 0) {
                output.append(line).append('\n');
                Config.log(line.toString());
            }
            int code = process.waitFor();
            Config.setLastCommandOutput(output.toString());
            synchronized (d_2.class) {
                running = null;
                return cancelled ? 255 : code;
            }
        } catch (IOException | InterruptedException e) {
            process.destroy();
            Config.setLastCommandOutput(output.toString());
            return 255;
        }
    }

    /**
     * Cancels the running command, if there is one.
     */
    public static void a() {
        synchronized (d_2.class) {
            if (running != null) {
                cancelled = true;
                running.destroy();
            }
        }
    }
}
