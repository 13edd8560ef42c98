package com.smp.soundtouchandroid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for soundtouch-android's file writer, which is not served. It writes the input with the
 * given tempo ratio and pitch (in semitones) to the output path as AAC through Debian's ffmpeg
 * (its rubberband filter), reports progress (d) and the end (a) to its listener on the main
 * thread, and sets p.r to the written file. Start it with a0() after running it on a thread.
 */
public class t implements Runnable {
    public interface a {
        /** Writing ended; true when the file was written. */
        void a(boolean success);

        /** An error, with its message. */
        void b(String message);

        /** The track has ended. */
        void c(int track);

        /** Progress: percentage 0..1 and position in microseconds. */
        void d(int track, double percentage, long position);
    }

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final int id;
    private final String input;
    private final String output;
    private final float tempo;
    private final float pitch;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile a listener;
    private volatile boolean started;
    private volatile boolean stopped;
    private volatile boolean finished;
    private volatile Process process;

    public t(int id, String input, String output, float tempo, float pitchSemitones, Context context) {
        this.id = id;
        this.input = input;
        this.output = output;
        this.tempo = tempo;
        this.pitch = pitchSemitones;
    }

    public void g0(a listener) {
        this.listener = listener;
    }

    /** Starts writing. */
    public synchronized void a0() {
        started = true;
        notifyAll();
    }

    /** Stops writing. */
    public void b0() {
        stopped = true;
        Process current = process;
        if (current != null) current.destroy();
        synchronized (this) {
            notifyAll();
        }
    }

    /** Finished. */
    public boolean x() {
        return finished;
    }

    @Override
    public void run() {
        boolean success = false;
        try {
            synchronized (this) {
                while (!started && !stopped) wait();
            }
            if (!stopped) success = write();
        } catch (InterruptedException | IOException e) {
            post(() -> listener.b(e.toString()));
        }
        finished = true;
        if (success) p.r = output;
        p.q = success;
        boolean result = success;
        post(() -> listener.a(result));
    }

    private boolean write() throws IOException, InterruptedException {
        long totalUs = Media.durationUs(input);
        String filter = String.format(Locale.US, "rubberband=tempo=%f:pitch=%f", tempo, Math.pow(2, pitch / 12.0));
        process = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-i", input, "-vn", "-af", filter,
                "-c:a", "aac", "-f", "adts", output).redirectErrorStream(true).start();
        if (stopped) process.destroy();
        StringBuilder line = new StringBuilder();
        try (InputStream in = process.getInputStream()) {
            int c;
            while ((c = in.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                Matcher m = TIME.matcher(line);
                if (m.find() && totalUs > 0) {
                    double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                            + Double.parseDouble(m.group(3));
                    long outputUs = (long) (seconds * 1_000_000);
                    double percentage = Math.min(1.0, outputUs * tempo / totalUs);
                    post(() -> listener.d(id, percentage, outputUs));
                }
                line.setLength(0);
            }
        }
        boolean written = process.waitFor() == 0 && !stopped;
        if (!written) new File(output).delete();
        return written;
    }

    private void post(Runnable callback) {
        if (listener != null) main.post(callback);
    }
}
