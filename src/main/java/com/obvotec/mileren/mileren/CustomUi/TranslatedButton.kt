/*
 * A Button that, each time it is attached to a window, swaps its text for the application's
 * translation keyed by the lowercased text. It logs keys it cannot find and always sets a fixed
 * background color.
 */
package com.obvotec.mileren.mileren.CustomUi

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.Button
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.AttrResources
import com.obvotec.mileren.mileren.ColorIds

class TranslatedButton : Button{

    /**
     * Passes AttrResources.buttonStyle as the default style, so buttons inflated from XML keep
     * button styling.
     */
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, AttrResources.buttonStyle)
    constructor(context: Context, attrs: AttributeSet?, styleId: Int): super(context, attrs, styleId)


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val application = context.applicationContext as MilerenApplication

        val mappings = application.translations

        // Lowercasing means "Save" and "SAVE" both find the key "save".
        if( mappings.containsKey(text.toString().toLowerCase()))
            text = (application.translations).getValue(text.toString().toLowerCase())
        else {
            Log.v("TRANSLATION_MISSING",text.toString())
        }

        // Runs whether or not a translation was found.
        setBackgroundColor(context.getColor(ColorIds.translated))
    }
}
