/*
 * Dialog click listener whose onClick does nothing, shared as one object wherever a button needs
 * no action.
 */
package com.veldetro.myq.features.setup.lock

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // do nothing
    }
}
