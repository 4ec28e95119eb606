/*
 * Exposes one fixed integer constant, resId, and nothing else.
 */
package app.resources;

public final class ColorResources {
    public static final int resId = 2131165288;
}
