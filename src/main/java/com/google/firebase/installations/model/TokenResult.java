/*
 * Immutable AutoValue holder for an auth token string, its expiration timestamp and a
 * TokenResponseCode, created through builder() or toBuilder().
 */
package com.google.firebase.installations.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

/** Auth token result. */
@AutoValue
public abstract class TokenResult {

    /** The response code for the request. */
    public enum TokenResponseCode {
        OK,
        BAD_CONFIG,
        AUTH_ERROR
    };

    @Nullable
    public abstract String getToken();

    @NonNull
    public abstract long getTokenExpirationTimestamp();

    @Nullable
    public abstract TokenResponseCode getResponseCode();

    @AutoValue.Builder
    public abstract static class Builder {
        @NonNull
        public abstract Builder setToken(@NonNull String token);

        @NonNull
        public abstract Builder setTokenExpirationTimestamp(long timestamp);

        @NonNull
        public abstract Builder setResponseCode(@NonNull TokenResponseCode code);

        @NonNull
        public abstract TokenResult build();
    }

    @NonNull
    public abstract Builder toBuilder();

    // Defaults for optional fields.
    @NonNull
    public static Builder builder() {
        // The expiration is a primitive long, which AutoValue treats as required, so presetting 0L
        // lets build() succeed when only the token or response code is set; token and code are
        // @Nullable and stay null if never set.
        return new com.google.firebase.installations.model.AutoValue_TokenResult.Builder().setTokenExpirationTimestamp(0L);
    }
}
