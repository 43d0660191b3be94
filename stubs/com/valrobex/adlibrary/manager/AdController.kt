/*
 * Stand-in for the ad library's controller: no ad network can be reached here, so the banner is a
 * plain placeholder saying that an ad stands there.
 */
package com.valrobex.adlibrary.manager

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

class AdController(private val activity: Activity, page: String) {
    private var container: ViewGroup? = null

    fun setBannerContainer(container: ViewGroup): AdController {
        this.container = container
        return this
    }

    fun showAd() {
        container?.addView(TextView(activity).apply {
            text = "广告"
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.LTGRAY)
        }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
