package com.teltelin.dailyscoop.ui.common

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/**
 * Turns each keyword found in a TextView's text into a link that reports the keyword through
 * onLinkClicked. Every occurrence is linked; matching ignores case, but the keyword itself (as
 * added) is what onLinkClicked receives. A match overlapping an earlier link is skipped.
 *
 * @param colorMode COLOR_MODE_CUSTOM draws the links in the colour given to setColor;
 * COLOR_MODE_DEFAULT keeps the TextView's own link colour.
 */
abstract class LinkableTextViewWrapper(private val colorMode: Int) {

    companion object {
        const val COLOR_MODE_DEFAULT = 0
        const val COLOR_MODE_CUSTOM = 1
    }

    private val keywords = ArrayList<String>()
    private var linkColor: Int = Color.BLUE

    abstract fun onLinkClicked(text: String)

    fun addKeywordsToMatch(vararg words: String) {
        for (word in words) {
            if (word.isNotEmpty() && !keywords.contains(word)) keywords.add(word)
        }
    }

    fun setColor(color: Int) {
        linkColor = color
    }

    fun wrap(textView: TextView) {
        val text = textView.text.toString()
        val spannable = SpannableString(textView.text)
        val taken = BooleanArray(text.length)
        for (keyword in keywords) {
            var start = indexOfIgnoreCase(text, keyword, 0)
            while (start >= 0) {
                val end = start + keyword.length
                if ((start until end).none { taken[it] }) {
                    for (i in start until end) taken[i] = true
                    spannable.setSpan(KeywordSpan(keyword), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                start = indexOfIgnoreCase(text, keyword, end)
            }
        }
        textView.text = spannable
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }

    private fun indexOfIgnoreCase(text: String, word: String, from: Int): Int {
        for (i in from..text.length - word.length) {
            if (text.regionMatches(i, word, 0, word.length, ignoreCase = true)) return i
        }
        return -1
    }

    private inner class KeywordSpan(private val keyword: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            onLinkClicked(keyword)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            if (colorMode == COLOR_MODE_CUSTOM) ds.color = linkColor
        }
    }
}
