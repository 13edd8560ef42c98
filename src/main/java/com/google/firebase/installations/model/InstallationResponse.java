/*
 * Immutable value type, generated by AutoValue from the abstract getters, that carries an
 * installation's URI, FID, refresh token, auth TokenResult and a ResponseCode. Instances come from
 * builder(), which returns the generated Builder, or from toBuilder() on an existing instance.
 * Every property is @Nullable, so build() succeeds even when no setter was called, and unset
 * properties read back as null.
 */
package com.google.firebase.installations.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

/**
 * Response object that includes a refresh token and auth token.
 */
@AutoValue
public abstract class InstallationResponse {

    /** The response code. */
    public enum ResponseCode {
        OK,
        BAD_CONFIG
    }

    @Nullable
    public abstract String getUri();

    @Nullable
    public abstract String getFid();

    @Nullable
    public abstract String getRefreshToken();

    @Nullable
    public abstract TokenResult getAuthToken();

    @Nullable
    public abstract ResponseCode getResponseCode();

    @AutoValue.Builder
    public abstract static class Builder {
        @NonNull
        public abstract Builder setUri(@NonNull String uri);

        @NonNull
        public abstract Builder setFid(@NonNull String fid);

        @NonNull
        public abstract Builder setRefreshToken(@NonNull String refreshToken);

        @NonNull
        public abstract Builder setAuthToken(@NonNull TokenResult token);

        @NonNull
        public abstract Builder setResponseCode(@NonNull ResponseCode responseCode);

        @NonNull
        public abstract InstallationResponse build();
    }

    /**
     * Returns a Builder preloaded with this instance's values, so one field can be changed and a
     * new instance built while this one stays as it is.
     */
    @NonNull
    public abstract Builder toBuilder();

    @NonNull
    public static Builder builder() {
        return new com.google.firebase.installations.model.AutoValue_InstallationResponse.Builder();
    }
}
