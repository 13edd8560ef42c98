/*
 * Builds a user agent string of name/version pairs separated by spaces. Versions that components
 * contribute are formatted once at construction. Versions registered in VersionRegistry are read
 * again on every getUserAgent call and appended after them.
 */
package common.version;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class HeartBeatInfoImpl implements HeartBeatInfo {

    private final String userAgent;
    private final VersionRegistry registry;

    HeartBeatInfoImpl(Set<LibraryVersion> libraries, VersionRegistry registry) {
        this.userAgent = formatVersions(libraries);
        this.registry = registry;
    }

    private static String formatVersions(Set<LibraryVersion> libraries) {
        StringBuilder builder = new StringBuilder();
        for (Iterator<LibraryVersion> iterator = libraries.iterator(); iterator.hasNext(); ) {
            LibraryVersion libraryVersion = iterator.next();
            builder.append(libraryVersion.getLibraryName()).append('/').append(libraryVersion.getVersion());
            // The space goes only between entries, so {a/1, b/2} becomes "a/1 b/2" with no
            // trailing space. Entries follow the set's iteration order.
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    public static Component<HeartBeatInfo> getComponent() {
        return Component.builder(HeartBeatInfo.class)
                .add(Dependency.setOf(LibraryVersion.class))
                .factory(LibraryVersionComponentFactory.getInstance())
                .build();
    }

    @Override
    public String getUserAgent() {
        Set<LibraryVersion> libraries = registry.getVersions();
        if (libraries.isEmpty()) {
            return userAgent;
        }
        // With no contributed versions, the result starts with the separator: an empty prefix plus
        // registry entry c/3 gives " c/3".
        return userAgent + ' ' + formatVersions(registry.getVersions());
    }
}
