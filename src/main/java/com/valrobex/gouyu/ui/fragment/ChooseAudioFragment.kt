/*
 * An open Fragment with no members of its own, left for subclasses to fill.
 */
package com.valrobex.gouyu.ui.fragment

import androidx.fragment.app.Fragment

open class ChooseAudioFragment : Fragment()
