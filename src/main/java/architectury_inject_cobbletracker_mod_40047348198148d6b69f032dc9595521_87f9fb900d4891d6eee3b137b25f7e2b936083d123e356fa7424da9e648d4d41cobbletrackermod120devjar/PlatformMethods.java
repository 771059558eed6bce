/*
 * Reports the platform target as a constant: getCurrentTarget returns "fabric" on every call, with
 * no runtime check.
 */
package architectury_inject_cobbletracker_mod_40047348198148d6b69f032dc9595521_87f9fb900d4891d6eee3b137b25f7e2b936083d123e356fa7424da9e648d4d41cobbletrackermod120devjar;

/** Architectury platform helpers. */
public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
