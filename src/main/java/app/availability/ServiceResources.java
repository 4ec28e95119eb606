/*
 * Exposes one fixed integer constant, resId, and nothing else.
 */
package app.availability;

public final class ServiceResources {
    public static final int resId = 2131623990;
}
