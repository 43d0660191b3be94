/*
 * Plays one animal sound at a time and reports each step to every registered IPlayAudioCallback,
 * with clients reaching it by binding through PlayAudioBinder. play releases any earlier player
 * before creating the next, so only one MediaPlayer is held. pause is posted to the main looper,
 * so its callbacks run there.
 */
package com.valrobex.gouyu.service

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.valrobex.gouyu.bean.AnimalBean
import java.util.concurrent.CopyOnWriteArrayList

/** Plays the animal sounds and tells its callbacks what it does. */
class PlayAudioService : Service() {
    private val callbacks = CopyOnWriteArrayList<IPlayAudioCallback>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var player: MediaPlayer? = null

    override fun onBind(intent: Intent?): IBinder = PlayAudioBinder(this)

    fun addCallback(callback: IPlayAudioCallback) {
        callbacks += callback
    }

    fun removeCallBack(callback: IPlayAudioCallback) {
        callbacks -= callback
    }

    /** Plays the animal's sound in place of any still playing. */
    fun play(animal: AnimalBean, looping: Boolean) {
        player?.release()
        // create gives null if the resource can't be prepared, which leaves player null so a later
        // pause does nothing; onAudioPlay is sent either way.
        player = MediaPlayer.create(this, animal.audio)?.apply {
            isLooping = looping
            setOnCompletionListener { callbacks.forEach { it.onAudioCompletion() } }
            start()
        }
        callbacks.forEach { it.onAudioPlay(animal) }
    }

    /** May be called from any thread: the player is only touched on the main one. */
    fun pause() {
        mainHandler.post {
            player?.run {
                pause()
                callbacks.forEach { it.onAudioPause() }
            }
        }
    }

    override fun onDestroy() {
        player?.release()
        player = null
        super.onDestroy()
    }
}
