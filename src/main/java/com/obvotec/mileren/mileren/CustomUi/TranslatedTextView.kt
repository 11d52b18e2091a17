package com.obvotec.mileren.mileren.CustomUi

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import androidx.appcompat.widget.AppCompatTextView
import com.obvotec.mileren.mileren.MilerenApplication

class TranslatedTextView : AppCompatTextView {

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, styleId: Int): super(context, attrs, styleId)

    // The lookup result is not used; this always reports the translation as missing.
    fun checkTranslation(mappings : HashMap<String,String>, sentence : String) : Boolean {

        mappings.containsKey(sentence.toLowerCase())
        return false

    }

    /**
     * The replacement is looked up by the current text, not by the sentence argument. One
     * replacement is applied per call, so a translation that is itself a key, such as "Home" for
     * "home", is not translated again.
     */
    fun applyReplacement(mappings : HashMap<String,String>, sentence : String) : Boolean {
        return if( mappings.containsKey(text.toString().toLowerCase())){
            text = mappings.getValue(text.toString().toLowerCase())
            true
        }else{
            false
        }
    }

    fun translateText(){
        val application = context.applicationContext as MilerenApplication

        // Newlines are removed so that wrapped text matches single-line keys.
        val sentence  = text.toString().toLowerCase().replace("\n","")

        if(!checkTranslation(application.translations,sentence)){
            Log.v("TRANSLATION_MISSING", text.toString())
        }

        if(!applyReplacement(application.translations,sentence)){
            Log.v("REPLACEMENT_MISSING", text.toString())
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        translateText()
    }
}
