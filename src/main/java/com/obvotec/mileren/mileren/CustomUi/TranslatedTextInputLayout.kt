/*
 * A TextInputLayout that, on attach, replaces its hint with the application's translation keyed by
 * the lowercased hint, and logs hints it cannot find.
 */
package com.obvotec.mileren.mileren.CustomUi

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import com.obvotec.mileren.mileren.MilerenApplication
import com.google.android.material.textfield.TextInputLayout

class TranslatedTextInputLayout : TextInputLayout{

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, styleId: Int): super(context, attrs, styleId)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val application = context.applicationContext as MilerenApplication
        val mappings = application.translations

        // hint is nullable, and Kotlin's toString turns a null hint into the string "null", which
        // is then looked up.
        if( mappings.containsKey(hint.toString().toLowerCase()))
            hint = (application.translations).getValue(hint.toString().toLowerCase())
        else {
            Log.v("TRANSLATION_MISSING",hint.toString())
        }


    }

}
