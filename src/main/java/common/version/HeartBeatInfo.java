/*
 * Supplies a user agent string through a single getter.
 */
package common.version;

public interface HeartBeatInfo {
    String getUserAgent();
}
