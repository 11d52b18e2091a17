/*
 * Adds progress bars, each inflated from one shared layout, into the RelativeLayout given at
 * construction, centered so several bars overlap. Each bar is rotated by start degrees and tinted
 * with color, and its progress is end minus start. For example, start 90 and end 150 give rotation
 * 90 and progress 60. ProgressBar clamps out-of-range progress.
 */
package com.obvotec.mileren.mileren.CustomUi

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.obvotec.mileren.mileren.LayoutIds

class ProgressOverlay {

    private val container : RelativeLayout
    constructor(parentLayout : RelativeLayout){
        container = parentLayout
    }

    private fun createProgressBar(context : Context, color : Int, start : Int, end : Int ) : ProgressBar{
        // Inflating with the container but attachToRoot false yields RelativeLayout.LayoutParams,
        // which the cast below needs; addProgressBar attaches the view afterwards.
        val progressBar = LayoutInflater.from(context).inflate(LayoutIds.progressBar,container,false) as ProgressBar

        progressBar.rotation = start.toFloat()
        progressBar.progress = end-start
        progressBar.progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)

        var layoutParams = progressBar.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)

        progressBar.layoutParams = layoutParams

        return progressBar
    }



    fun addProgressBar(context : Context, color : Int, start : Int, end : Int){
        val bar = createProgressBar(context,color,start,end)
        container.addView(bar)
    }
}
