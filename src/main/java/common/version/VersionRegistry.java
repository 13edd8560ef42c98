package common.version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This is a storage class for unique library + version info.
 */
public class VersionRegistry {
    /**
     * volatile lets the double-checked locking in getInstance publish only a fully built instance.
     */
    private static volatile VersionRegistry instance = null;

    private final Set<LibraryVersion> versions = new HashSet<>();

    VersionRegistry() {
    }

    public static VersionRegistry getInstance() {
        VersionRegistry localInstance = instance;
        if (localInstance == null) {
            synchronized (VersionRegistry.class) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = instance = new VersionRegistry();
                }
            }
        }
        return localInstance;
    }

    Set<LibraryVersion> getVersions() {
        synchronized (this.versions) {
            // Returns a read-only copy, so a registration on another thread cannot change it while
            // the caller iterates.
            return Collections.unmodifiableSet(new HashSet<>(this.versions));
        }
    }

    public void registerVersion(String libraryName, String version) {
        synchronized (this.versions) {
            // Duplicate name/version pairs collapse into one entry because equality uses both
            // fields.
            this.versions.add(LibraryVersion.create(libraryName, version));
        }
    }
}
