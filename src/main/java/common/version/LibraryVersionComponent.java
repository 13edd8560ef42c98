/*
 * Wraps a library name and version as a LibraryVersion contribution to a set, which
 * LibraryVersionComponentFactory then receives through setOf.
 */
package common.version;

import com.google.firebase.components.Component;

public class LibraryVersionComponent {
    private LibraryVersionComponent() {
    }

    public static Component<?> createComponent(String libraryName, String libraryVersion) {
        return Component.intoSet(LibraryVersion.create(libraryName, libraryVersion), LibraryVersion.class);
    }
}
