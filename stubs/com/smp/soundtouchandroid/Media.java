/*
 * Gets a file's length in microseconds from the seconds ffprobe prints, so 2.5 gives 2500000.
 */
package com.smp.soundtouchandroid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a media file's length with Debian's ffprobe, for the soundtouch-android stand-ins.
 */
final class Media {
    private Media() {
    }

    static long durationUs(String path) throws IOException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", path).redirectErrorStream(true).start();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line = reader.readLine();
            process.waitFor();
            return (long) (Double.parseDouble(line.trim()) * 1_000_000);
        } catch (InterruptedException | NumberFormatException | NullPointerException e) {
            throw new IOException("cannot read the length of " + path, e);
        }
    }
}
