/*
 * Builds a component runtime with a heartbeat and two library versions. It checks that the
 * heartbeat's user agent lists each library as name/version, separated by spaces. It then checks
 * that the same user agent also shows versions registered in the registry afterwards.
 */
package common.version;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

public class VersionRegistryTest {
    @Test
    public void heartBeatJoinsTheRegisteredLibrariesThenTheRegistry() {
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(HeartBeatInfoImpl.getComponent())
                .addComponent(LibraryVersionComponent.createComponent("a", "1.0"))
                .addComponent(LibraryVersionComponent.createComponent("b", "2"))
                .build();
        HeartBeatInfo heartBeat = runtime.get(HeartBeatInfo.class);
        // The set's order is not fixed: compare the space-separated entries.
        assertEquals(new HashSet<>(Arrays.asList("a/1.0", "b/2")), new HashSet<>(Arrays.asList(heartBeat.getUserAgent().split(" "))));
        // "a/1.0 b/2" is 5 + 1 + 3 = 9 characters, which rules out extra separators or repeated
        // entries.
        assertEquals(9, heartBeat.getUserAgent().length());

        VersionRegistry.getInstance().registerVersion("c", "3");
        VersionRegistry.getInstance().registerVersion("c", "3");
        assertEquals(new HashSet<>(Arrays.asList("a/1.0", "b/2", "c/3")), new HashSet<>(Arrays.asList(heartBeat.getUserAgent().split(" "))));
        // Adding " c/3" makes 13 characters, so registering the same pair twice lists it only
        // once.
        assertEquals(13, heartBeat.getUserAgent().length());
    }

    @Test
    public void kotlinVersionIsTheLinkedRuntimes() {
        assertEquals("1.8.22", KotlinVersionProvider.getKotlinVersion());
    }
}
