package common.version;

import common.annotation.TypeMarker;

import javax.annotation.Nonnull;

@TypeMarker
abstract class LibraryVersion {
    @Nonnull
    public abstract String getLibraryName();

    @Nonnull
    public abstract String getVersion();

    /**
     * Only factory here, and every result is a LibraryVersionImpl, which rejects null name or
     * version.
     */
    static LibraryVersion create(String name, String version) {
        return new LibraryVersionImpl(name, version);
    }
}
