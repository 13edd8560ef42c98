package common.version;

import com.google.firebase.components.f_2;

public class LibraryVersionComponent {
    private LibraryVersionComponent() {
    }

    /**
     * Both strings must be non-null, or building the LibraryVersion throws NullPointerException.
     */
    public static f_2<?> createComponent(String libraryName, String libraryVersion) {
        return f_2.g(LibraryVersion.create(libraryName, libraryVersion), LibraryVersion.class);
    }
}
