// Stand-in for the device camera and its code decoder behind the code reader (a device this host
// does not have): the user types the code's text and taps Scan, and the text is handed on as if the
// camera had decoded it. A blank text counts as a failed detection.
package stubs.camera

import android.content.Context
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

class CodeScannerCamera(context: Context) : LinearLayout(context) {
    val input = EditText(context).apply { hint = "Code text" }
    val scanButton = Button(context).apply { text = "Scan" }
    var onDecoded: ((String) -> Unit)? = null
    var onDetectionError: ((Exception) -> Unit)? = null

    init {
        orientation = VERTICAL
        addView(input)
        addView(scanButton)
        scanButton.setOnClickListener { scan() }
    }

    fun scan() {
        val text = input.text.toString().trim()
        if (text.isEmpty()) onDetectionError?.invoke(IllegalStateException("no code detected")) else onDecoded?.invoke(text)
    }
}
