package com.smp.soundtouchandroid;

/**
 * Stand-in for soundtouch-android's playback listener.
 */
public interface q {
    /** An error, with its message. */
    void b(String message);

    /** The track has ended. */
    void c(int track);

    /** Progress: percentage 0..1 and position in microseconds. */
    void d(int track, double percentage, long position);
}
