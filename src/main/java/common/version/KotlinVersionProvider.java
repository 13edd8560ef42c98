package common.version;

import androidx.annotation.i0;

import kotlin.KotlinVersion;

/**
 * This class provides an access to a version of Kotlin that client app uses.
 */
public final class KotlinVersionProvider {
    private KotlinVersionProvider() {
    }

    @i0
    public static String getKotlinVersion() {
        // Returns null when the Kotlin runtime is absent and KotlinVersion cannot be loaded.
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError error) {
            return null;
        }
    }
}
