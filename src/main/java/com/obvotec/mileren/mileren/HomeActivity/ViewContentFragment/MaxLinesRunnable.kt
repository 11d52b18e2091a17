/*
 * Gives the description whatever is left of four lines after the title: a three-line title leaves
 * one, and five or more leave zero.
 */
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment

internal class MaxLinesRunnable(private val holder: ContentAdapter.ContentViewHolder) : Runnable {
    override fun run() {
        holder.descriptionText.maxLines = if (4 - holder.titleText.lineCount >= 0) 4 - holder.titleText.lineCount else 0
    }
}
