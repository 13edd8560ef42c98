/*
 * Has no members, and the private constructor stops any instance from being made.
 */
package common.compat;

public final class CompatUtils {

  private CompatUtils() {}

}
