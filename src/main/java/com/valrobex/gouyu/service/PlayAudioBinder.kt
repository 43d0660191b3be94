/*
 * PlayAudioService.onBind hands this to binding clients so they can call the service directly.
 */
package com.valrobex.gouyu.service

import android.os.Binder

class PlayAudioBinder(private val service: PlayAudioService) : Binder() {
    fun getService() = service
}
