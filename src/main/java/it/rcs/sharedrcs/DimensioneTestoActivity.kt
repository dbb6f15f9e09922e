package it.rcs.sharedrcs

import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import it.rcs.utility.PrefUtils

/**
 * The text-size screen: a bar from 1 to MAX_FONT_SIZE that writes PrefUtils.fontSize as it moves.
 * The content pages read that value when they load, and again when this screen returns (request
 * 311). With POPUP_VIEW (tablet) it shows as a dialog.
 */
class DimensioneTestoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        if (intent.getBooleanExtra("POPUP_VIEW", false)) setTheme(R.style.Theme_MaterialComponents_Light_Dialog)
        super.onCreate(savedInstanceState)
        val prefs = PrefUtils(this)
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        root.addView(TextView(this).apply { setText(R.string.content_font_size) })
        root.addView(SeekBar(this).apply {
            max = MAX_FONT_SIZE - 1
            progress = prefs.fontSize - 1
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    prefs.fontSize = progress + 1
                    setResult(RESULT_OK)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        setContentView(root)
    }

    companion object {
        private const val MAX_FONT_SIZE = 10
    }
}
