package app.ui.resources;

/**
 * Constant resource id for a string value, kept as a compile-time constant like the dimension ids.
 */
public final class StringIds {
    public static final int stringAlpha = 2131689472;
}
