/*
 * Shows a short description above a camera scanner and reports the scan to NautilusCodeReader. The
 * title and description come from the launch extras. A decoded code and a detection error both
 * close the screen first and then hand the outcome on.
 */
package com.seldedex.ma2.app

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.code_reader.NautilusCodeReader
import com.seldedex.ma2.code_reader.NautilusCodeReaderNavParams
import stubs.camera.CodeScannerCamera

/**
 * コードリーダー画面: reads a code with the camera and hands it to [NautilusCodeReader], then closes.
 * Extras: NautilusCodeReaderNavParams.
 */
class BasicCodeReaderActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The parsed params supply both the screen title and the text shown above the camera.
        val setting = NautilusCodeReaderNavParams.parse(intent.extras)
        title = setting.title
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val camera = CodeScannerCamera(this).apply {
            onDecoded = { text ->
                finish()
                NautilusCodeReader.onCodeRead(text)
            }
            onDetectionError = { e ->
                finish()
                NautilusCodeReader.onCodeDetectionError(e)
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // This is 16 dp in pixels; at density 2.0 it comes to 32 px on every side.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply { text = setting.description })
            addView(camera)
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        // Leaving through Up closes the screen without calling NautilusCodeReader.
        finish()
        return true
    }
}
