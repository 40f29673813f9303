/*
 * Shows a modal dialog with a transparent background and a progress bar that is made visible when
 * the dialog starts. The cancel button hides the bar and dismisses the dialog. Touching outside
 * the dialog does not dismiss it, but because cancelable is left at its default, the back button
 * still can.
 */
package com.galvinix.gatewaymobile.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import com.galvinix.gatewaymobile.R

class LearnAccessTagDialog(context: Context) : Dialog(context) {

    companion object {
        const val TAG = "LearnAccessTagDialog"
    }

    private var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_learn_access_tag)
        // Both the window background and the decor view are cleared so only the layout's own
        // drawing shows.
        window!!.setBackgroundDrawableResource(R.color.transparent)
        window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
        progressBar = findViewById(R.id.pbLearnAccessTag)
    }

    override fun onStart() {
        super.onStart()
        progressBar?.visibility = View.VISIBLE
        findViewById<View>(R.id.btnCancelLearnAccessTag).setOnClickListener {
            progressBar?.visibility = View.INVISIBLE
            dismiss()
        }
        setCanceledOnTouchOutside(false)
    }
}
