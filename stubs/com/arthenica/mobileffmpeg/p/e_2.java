package com.arthenica.mobileffmpeg.p;

/**
 * Stand-in for mobile-ffmpeg's execute callback: gets the return code and the output of a run.
 */
public interface e_2 {
    void a(int returnCode, String output);
}
