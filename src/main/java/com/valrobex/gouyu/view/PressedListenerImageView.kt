/*
 * Turns each touch gesture on the image into one pressed call at its start and one released call
 * at its end, sent to whichever listener was set last.
 */
package com.valrobex.gouyu.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

/**
 * An ImageView that tells its listener when a touch goes down on it (pressed = true) and when it
 * goes up or is cancelled (pressed = false).
 */
class PressedListenerImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    private var onPressedListener: ((View, Boolean) -> Unit)? = null

    fun setOnPressedListener(listener: (View, Boolean) -> Unit) {
        onPressedListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> onPressedListener?.invoke(this, true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onPressedListener?.invoke(this, false)
        }
        // Returning true for every action keeps the rest of the gesture coming here; the View base
        // never sees these touches, so they fire no click or long click.
        return true
    }
}
