package common.version;

import androidx.annotation.Nullable;

import kotlin.KotlinVersion;

/**
 * This class provides an access to a version of Kotlin that client app uses.
 */
public final class KotlinVersionProvider {
    private KotlinVersionProvider() {
    }

    @Nullable
    public static String getKotlinVersion() {
        // Returns null when the Kotlin runtime is absent and KotlinVersion cannot be loaded.
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError error) {
            return null;
        }
    }
}
