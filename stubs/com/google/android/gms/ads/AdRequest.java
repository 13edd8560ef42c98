package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ads SDK's AdRequest, which is not served.
 */
public class AdRequest {
    /** The "no fill" error code. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();

        /** Adds a test device. */
        public Builder e(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        /** Builds the request. */
        public AdRequest f() {
            return new AdRequest(testDevices);
        }
    }

    /**
     * Every load of the stand-in fails as "no fill". The answer comes later on the main thread, as
     * the SDK's does, to the listener set by then.
     */
    static void answerNoFill(java.util.function.Supplier<AdListener> listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            AdListener current = listener.get();
            if (current != null) {
                current.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                current.I(new l(ERROR_CODE_NO_FILL, "No fill."));
            }
        });
    }
}
