package com.obvotec.mileren.mileren.download;

import android.graphics.Color;
import android.util.Log;

public final class ColorParser {
    public static final ColorParser INSTANCE = new ColorParser();

    private ColorParser() {
    }

    /**
     * Accepts every format Color.parseColor takes, and also the nine-character #RRGGBBAA form,
     * which it reorders.
     */
    public static int parseRgba(String rgbaString) {
        String colorString = rgbaString;

        // If the color string has #RRGGBBAA format, convert it to #AARRGGBB format.
        if (rgbaString.length() == 9) {
            // Convert it to standard #AARRGGBB format
            String opacity = rgbaString.substring(7, 9);
            String rgb = rgbaString.substring(1, 7);
            // For example, "#11223380" becomes "#80112233", with alpha moved to the front.
            colorString = "#" + opacity + rgb;
        }

        Log.i("Colorparse", "ParseRGBA: parsing " + rgbaString + " as " + colorString);
        return Color.parseColor(colorString);
    }
}
