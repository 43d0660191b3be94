/*
 * Shows the translation screen by hosting one TranslationFragment and lets that fragment open the
 * side drawer.
 */
package com.valrobex.gouyu.ui

import android.os.Bundle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import com.valrobex.gouyu.R
import com.valrobex.gouyu.ui.fragment.TranslationFragment

class MainActivity : FragmentActivity(R.layout.activity_main) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // rather than added twice; the listener is set in both cases.
        val fragment = supportFragmentManager.findFragmentById(R.id.container) as? TranslationFragment
            ?: TranslationFragment().also {
                supportFragmentManager.beginTransaction().add(R.id.container, it).commit()
            }
        //侧栏
        fragment.openDrawClickListener = {
            findViewById<DrawerLayout>(R.id.drawer).openDrawer(GravityCompat.START)
        }
    }
}
