/*
 * Fills each list or dropdown row for a ButtonColor: it reuses or inflates the row layout, then
 * sets the item's string resource as the label and draws the item's colour icon to the left of the
 * text.
 */
package com.veldetro.myq.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.veldetro.myq.features.places.devices.ButtonColor

/**
 * Adapter that shows each item's label with its icon to the left of the text
 */
class DeviceTypeAdapter(context: Context, private val resource: Int, private val textViewResourceId: Int, objects: List<ButtonColor>) : ArrayAdapter<ButtonColor>(context, resource, textViewResourceId, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        // A recycled row is reused as is, and only its label and icon are replaced below.
        val view = convertView ?: inflater.inflate(resource, parent, false)

        (view.findViewById<View>(textViewResourceId) as TextView).let {tvText ->
            val item = getItem(position)
            if(item != null) {
                val iconSize = 20 //pixels

                tvText.text = context.getString(item.stringResId)
                tvText.compoundDrawablePadding = iconSize
                // Only the left slot gets a drawable, and the zeros clear the top, right and
                // bottom slots.
                tvText.setCompoundDrawablesWithIntrinsicBounds(item.colorIconId, 0, 0, 0)
            }
        }

        return view
    }
}
