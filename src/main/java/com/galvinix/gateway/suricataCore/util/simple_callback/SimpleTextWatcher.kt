package com.galvinix.gateway.suricataCore.util.simple_callback

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher where only onTextChanged is left to write.
 */
abstract class SimpleTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
