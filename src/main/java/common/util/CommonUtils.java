/*
 * Holds no members, and its private constructor prevents any instantiation.
 */
package common.util;

public final class CommonUtils {

  private CommonUtils() {}
}
