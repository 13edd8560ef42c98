package com.smp.soundtouchandroid;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

/**
 * Stand-in for soundtouch-android's player, which is not served and whose output is the audio
 * device. It plays nothing: it keeps the state a player has (ready, playing, paused, finished), a
 * position in microseconds that moves with the clock at the tempo set, and tells its listener (q)
 * when the end is reached. Run it on its own thread, as the real player is.
 */
public class r implements Runnable {
    private final int id;
    private final long durationUs;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile float tempo;
    private volatile float pitch;
    private volatile boolean playing;
    private volatile boolean finished;
    private volatile boolean stopped;
    private volatile long positionUs;
    private volatile q listener;

    public r(int id, String path, float tempo, float pitchSemitones) throws IOException {
        this.id = id;
        this.durationUs = Media.durationUs(path);
        this.tempo = tempo;
        this.pitch = pitchSemitones;
    }

    @Override
    public void run() {
        long last = SystemClock.uptimeMillis();
        while (!stopped && !finished) {
            long now = SystemClock.uptimeMillis();
            if (playing) {
                positionUs = Math.min(durationUs, positionUs + (long) ((now - last) * 1000 * tempo));
                if (positionUs >= durationUs) {
                    finished = true;
                    playing = false;
                    main.post(() -> {
                        q current = listener;
                        if (current != null) current.c(id);
                    });
                }
            }
            last = now;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Ready: the file was opened and the player is not stopped. */
    public boolean f0() {
        return !stopped;
    }

    /** Finished: the end was reached. */
    public boolean x() {
        return finished;
    }

    /** Paused. */
    public boolean z() {
        return !playing;
    }

    /** Position in microseconds. */
    public long o() {
        return positionUs;
    }

    /** Length in microseconds. */
    public long i() {
        return durationUs;
    }

    /** Seeks to a position in microseconds. */
    public void P(long us) {
        positionUs = Math.max(0, Math.min(durationUs, us));
    }

    /** Pauses. */
    public void L() {
        playing = false;
    }

    /** Plays. */
    public void a0() {
        if (!stopped && !finished) playing = true;
    }

    /** Stops; the player cannot be started again. */
    public void b0() {
        playing = false;
        stopped = true;
    }

    public void V(float pitchSemitones) {
        pitch = pitchSemitones;
    }

    public void Y(float tempo) {
        this.tempo = tempo;
    }

    public void U(q listener) {
        this.listener = listener;
    }
}
