/*
 * Two compile-time int constants, copied into any class reading them.
 */
package app.ui.resources;

public final class DimenIds {
    public static final int dimenAlpha = 2131296258;
    public static final int dimenBeta = 2131296272;
}
