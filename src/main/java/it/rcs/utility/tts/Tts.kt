/*
 * Reads an array of texts aloud in Italian through one TextToSpeech engine shared in the companion
 * object. Building a Tts replaces any earlier engine. When the engine reports ready, onInit sets
 * the language and calls speakOut, which cuts the texts into chunks, queues them all and keeps a
 * list of those not yet finished. pauseTTS stops playback, resumeTTS queues the remaining list
 * again, and interruptTTS releases the engine.
 */
package it.rcs.utility.tts

import android.app.Activity
import android.media.AudioManager
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.widget.Toast
import java.util.Locale

const val TTS_CODE = 118
/**
 * Longest chunk spoken at once: a 9000-character text becomes chunks of 3999, 3999 and 1002.
 */
const val MAX_LENGTH = 3999

class Tts(private val activity: Activity, private val message: Array<String>) :TextToSpeech.OnInitListener{

   init {
       // Releases the engine of any earlier instance before this one replaces it in the shared
       // field.
       tts?.shutdown()
       tts = TextToSpeech(activity, this)
       // Gives the lateinit list a value, so resumeTTS can read it even before onInit has run.
       paragraphs = ArrayList()
    }
    override fun onInit(status: Int) {

        if (status == TextToSpeech.SUCCESS) {

            val result = tts?.setLanguage(Locale.ITALIAN)
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(activity, "This Language is not supported", Toast.LENGTH_SHORT)
                    .show()
            } else {
                index = 0
                speakOut(message)
            }

        } else {
            Toast.makeText(activity ,"Initilization Failed!",Toast.LENGTH_SHORT).show()
        }

    }

    companion object {

        var tts: TextToSpeech? = null
        lateinit var paragraphs: ArrayList<String>
        var index = 0

        fun speakOut(message: Array<String>) {
            index = 0
            tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {

                override fun onStart(utteranceId: String?) {
                }

                // Assumes chunks finish in the order they were queued, so the head of paragraphs
                // is the one just spoken.
                override fun onDone(utteranceId: String?) {
                    // drop the paragraph that has just been spoken
                    paragraphs.remove(paragraphs.first())
                }

                override fun onError(utteranceId: String?) {
                }

            })
            var parameter: Bundle? = null
            parameter = Bundle()
            parameter.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC)

            val chunks = splitMessage(message)
            // A separate copy, so the removals in onDone leave the list being queued untouched.
            paragraphs = ArrayList(chunks)
            chunks.forEach { paragraph ->
                tts?.speak(
                    paragraph,
                    TextToSpeech.QUEUE_ADD,
                    parameter,
                    "utteranceId"
                )
            }
        }

        private fun splitMessage(message: Array<String>): ArrayList<String> {
            val paragraphsList =
                message.map { paragraph -> paragraph.chunked(MAX_LENGTH) }.flatten()
            return ArrayList(paragraphsList)
        }

        fun interruptTTS() {

            tts?.let {
                index = 0
                it.stop()
                it.shutdown()
                // Cleared, so pause and resume do nothing until a new Tts is built.
                tts = null
            }
        }

        fun pauseTTS(){
            if (tts != null) {
                tts!!.stop()
            }
        }

        fun resumeTTS(){
            if (tts != null) {
                // Queue mode 0 flushes anything still queued.
                tts!!.speak("", 0, null, null)
                // Queues only the unfinished chunks, and a chunk that was cut off starts again
                // from its beginning.
                speakOut(paragraphs.toTypedArray())
            }
        }
    }
}
