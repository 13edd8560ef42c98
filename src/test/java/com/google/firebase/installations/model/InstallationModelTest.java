/*
 * Builds a token and an installation response through their builders and checks their defaults,
 * their copy through toBuilder and their value equality.
 */
package com.google.firebase.installations.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class InstallationModelTest {
    @Test
    public void responsesBuildAndCopyThroughTheirBuilders() {
        TokenResult token = TokenResult.builder().setToken("t").setResponseCode(TokenResult.TokenResponseCode.OK).build();
        // An expiration timestamp that was never set reads as 0.
        assertEquals(0L, token.getTokenExpirationTimestamp());
        InstallationResponse response = InstallationResponse.builder().setUri("u").setFid("f").setRefreshToken("r")
                .setAuthToken(token).setResponseCode(InstallationResponse.ResponseCode.OK).build();
        assertEquals("t", response.getAuthToken().getToken());

        // toBuilder makes a separate builder, so setting a new fid leaves the original response's
        // fid unchanged.
        InstallationResponse changed = response.toBuilder().setFid("g").build();
        assertEquals("g", changed.getFid());
        assertEquals("f", response.getFid());
        assertNotEquals(response, changed);
        // Equality compares field values: restoring the fid makes the copy equal to the original.
        assertEquals(response, changed.toBuilder().setFid("f").build());
        // A builder with nothing set still builds, with a null uri.
        assertNull(InstallationResponse.builder().build().getUri());
    }
}
