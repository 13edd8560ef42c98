package common.version;

import javax.annotation.Nonnull;

/**
 * Immutable name/version pair. Equality and hash use only these two fields.
 */
final class LibraryVersionImpl extends LibraryVersion {
    private final String libraryName;
    private final String version;

    LibraryVersionImpl(String libraryName, String version) {
        // Checks run in order, so when both are null the name is reported.
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        } else {
            this.libraryName = libraryName;
            if (version == null) {
                throw new NullPointerException("Null version");
            } else {
                this.version = version;
            }
        }
    }

    @Override
    @Nonnull
    public String getLibraryName() {
        return this.libraryName;
    }

    @Override
    @Nonnull
    public String getVersion() {
        return this.version;
    }

    @Override
    public String toString() {
        return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof LibraryVersion) {
            LibraryVersion that = (LibraryVersion)o;
            return this.libraryName.equals(that.getLibraryName()) && this.version.equals(that.getVersion());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Mixes both field hashes with the odd multiplier 1000003. It stays consistent with equals
        // because both use the same two fields.
        return (this.libraryName.hashCode() ^ 1000003) * 1000003 ^ this.version.hashCode();
    }
}
