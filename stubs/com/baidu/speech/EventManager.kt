/*
 * Stand-in for the speech SDK, which records from the microphone and recognises speech on a cloud
 * server that this machine cannot reach. There is no recogniser: its microphone "hears" the one
 * text in [EventManagerFactory.heard], which whoever drives it sets. It answers the commands sent
 * to it with the SDK's events, to every registered listener, on the caller's thread.
 */
package com.baidu.speech

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

interface EventListener {
    fun onEvent(name: String?, params: String?, data: ByteArray?, offset: Int, length: Int)
}

interface EventManager {
    fun registerListener(listener: EventListener)
    fun unregisterListener(listener: EventListener)
    fun send(name: String, params: String?, data: ByteArray?, offset: Int, length: Int)
}

object EventManagerFactory {
    /** What the microphone hears; null is silence. */
    var heard: String? = null

    /**
     * The context and name are ignored here, so every manager acts as a recogniser, while the
     * SDK's factory builds the engine the name picks, such as "asr" for recognition or "wp" for
     * wake-up.
     */
    fun create(context: Context?, name: String): EventManager = object : EventManager {
        private val listeners = mutableListOf<EventListener>()

        override fun registerListener(listener: EventListener) {
            listeners += listener
        }

        override fun unregisterListener(listener: EventListener) {
            listeners -= listener
        }

        override fun send(name: String, params: String?, data: ByteArray?, offset: Int, length: Int) {
            val text = heard
            when (name) {
                "asr.start" -> {
                    emit("asr.ready", JSONObject())
                    if (text != null) {
                        emit("asr.partial", JSONObject().put("results_recognition", JSONArray().put(text)))
                    }
                }
                "asr.stop" -> emit("asr.finish", JSONObject().put("error", if (text == null) 7 else 0))
                "asr.cancel" -> emit("asr.cancel", JSONObject())
            }
        }

        private fun emit(event: String, params: JSONObject) {
            listeners.toList().forEach { it.onEvent(event, params.toString(), null, 0, 0) }
        }
    }
}
