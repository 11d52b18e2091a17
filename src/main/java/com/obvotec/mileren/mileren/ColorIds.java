/*
 * Gives the app's colour resources fixed names that callers can pass wherever a colour id is
 * expected.
 */
package com.obvotec.mileren.mileren;

/**
 * Colour resource ids. colorPrimary is the theme attribute, resolved through the theme.
 */
public final class ColorIds
{
    /**
     * This is the only R.attr id here; passing it to a call that expects an R.color id, such as
     * ContextCompat.getColor, does not yield the theme's colour.
     */
    public static final int colorPrimary = R.attr.colorPrimary;
    public static final int button_enabled = R.color.button_enabled;
    public static final int button_disabled = R.color.button_disabled;
    public static final int button_accent = R.color.button_accent;
    public static final int button_light = R.color.button_light;
    public static final int pendingButtonBackground = R.color.pending_button_background;
    public static final int translated = R.color.translated;
    public static final int defaultText = R.color.default_text;
    public static final int disabledText = R.color.disabled_text;
    /**
     * disabledText and disabled_text hold the same id, so both names always show the same colour.
     */
    public static final int disabled_text = R.color.disabled_text;
    public static final int placeholderColor = R.color.placeholder_color;
    public static final int divider = R.color.divider;
    public static final int lockedTint = R.color.locked_tint;
}
