package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's LoadAdError: the code and message of a failed load.
 */
public class l {
    private final int code;
    private final String message;

    l(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
