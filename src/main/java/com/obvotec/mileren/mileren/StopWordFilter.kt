/*
 * Strips English stop words from text for search strings, reading the word list from an app asset
 * on every call.
 */
package com.obvotec.mileren.mileren

import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader

object StopWordFilter {
    fun loadStopWords(context: Context): ArrayList<String> {
        var stopWords: ArrayList<String> = ArrayList<String>()
        // The asset holds one word per line, and lines are kept as read, so matching is exact and
        // case-sensitive.
        BufferedReader(InputStreamReader(context.assets.open("stopwords-en.txt"), "UTF-8"))
            .use { reader ->
                reader.lineSequence().forEach { word ->
                    stopWords.add(word)
                }
            }
        return stopWords
    }

    fun removeStopWords(context: Context, filterText: String?): String {
        var wordsArray: ArrayList<String> = ArrayList<String>()
        var filteredString = ""
        val stopWords: ArrayList<String> = loadStopWords(context)
        var input = filterText ?: "" // just in case we get a null
        input = input.trim()
        //remove extra spaces, may not be optimal
        input = input.replace("\\s+".toRegex(), " ")
        // Whitespace is collapsed first, so splitting on one space yields the words, and blank
        // input yields none.
        val words = input.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        for (word in words) wordsArray.add(word)
        for (i in stopWords.indices) {
            if (wordsArray.contains(stopWords.get(i)))
                // remove deletes only the first occurrence, so with the stop word the, text the
                // cat the gives cat the.
                wordsArray.remove(stopWords.get(i))
        }
        for (i in wordsArray.indices)
            // Each kept word is followed by a space, so the result ends with one.
            filteredString += wordsArray.get(i) + " "
        return filteredString
    }

}
