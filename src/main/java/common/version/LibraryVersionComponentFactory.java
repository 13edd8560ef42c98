package common.version;

import com.google.firebase.components.g;
import com.google.firebase.components.i;

import java.util.Set;

/**
 * Holds no state, so one shared instance serves every call.
 */
final class LibraryVersionComponentFactory implements i {
    private static final LibraryVersionComponentFactory instance = new LibraryVersionComponentFactory();

    private LibraryVersionComponentFactory() {
    }

    public static i getInstance() {
        return instance;
    }

    @Override
    public Object a(g componentContainer) {
        Set<LibraryVersion> libraryVersions = componentContainer.d(LibraryVersion.class);
        // Each call builds a new HeartBeatInfoImpl, but all of them share the VersionRegistry
        // singleton.
        return new HeartBeatInfoImpl(libraryVersions, VersionRegistry.getInstance());
    }
}
