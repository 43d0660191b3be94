/*
 * Events that PlayAudioService sends to each registered listener as playback changes.
 */
package com.valrobex.gouyu.service

import com.valrobex.gouyu.bean.AnimalBean

interface IPlayAudioCallback {
    fun onAudioPause()
    fun onAudioResume()
    fun onAudioPlay(animal: AnimalBean)
    fun onAudioCompletion()
}
