/*
 * Builds the HeartBeatInfo component. The container passes in the LibraryVersion set contributed
 * to it, and the result pairs that set with the process-wide VersionRegistry. One stateless
 * instance serves every call.
 */
package common.version;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import java.util.Set;

final class LibraryVersionComponentFactory implements ComponentFactory {
    private static final LibraryVersionComponentFactory instance = new LibraryVersionComponentFactory();

    private LibraryVersionComponentFactory() {
    }

    public static ComponentFactory getInstance() {
        return instance;
    }

    @Override
    public Object create(ComponentContainer componentContainer) {
        Set<LibraryVersion> libraryVersions = componentContainer.setOf(LibraryVersion.class);
        return new HeartBeatInfoImpl(libraryVersions, VersionRegistry.getInstance());
    }
}
