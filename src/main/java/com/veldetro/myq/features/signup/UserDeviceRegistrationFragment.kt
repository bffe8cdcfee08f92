/*
 * Shows the user's registered devices in a list, lets one be selected and revoked through a view
 * model shared with the host activity, and sizes the list to fit its rows. onViewCreated wires the
 * buttons and the list. onActivityCreated observes the revoke state, which swaps a progress bar
 * with the content, and the device list, which preselects a lone device, resizes the frame and
 * refreshes the adapter. resizeDevices measures the frame once, waiting for layout if it has to,
 * and caches the height in devicesMaxHeight. onDestroyView clears that cache so a new view is
 * measured again.
 */
package com.veldetro.myq.features.signup

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.DividerItemDecoration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.veldetro.myq.base.BaseFragment
import com.veldetro.myq.base.getThemeDimension
import com.veldetro.myq.veldetro.R
import com.veldetro.myq.resources.ResourceIds

class UserDeviceRegistrationFragment : BaseFragment()
{
    /**
     * The adapter starts empty and calls onSelectionChange, which reads the fragment's view, so
     * selection callbacks only work while a view exists.
     */
    private val userDevicesAdapter by lazy { UserDeviceAdapter(emptyList(), this::onSelectionChange) }
    /**
     * Frame height in pixels from the first resize; 0 means it is not measured yet.
     */
    private var devicesMaxHeight = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_user_device_registration, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        view!!.findViewById<ImageButton>(ResourceIds.Ids.backButton)!!
                .setOnClickListener { viewModel.refreshEvent.sendEvent() }
        view!!.findViewById<Button>(ResourceIds.Ids.revokeButton)!!.setOnClickListener {
            // Only the first selected device is revoked; with nothing selected the click does
            // nothing.
            userDevicesAdapter.devices.firstOrNull { it.selected }?.let { viewModel.revokeDevice(it.device.id) }
        }

        view!!.findViewById<RecyclerView>(ResourceIds.Ids.list)!!.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = userDevicesAdapter

            val margin = resources.getDimension(R.dimen.page_margin).toInt()
            // The white colour drawable is used as the divider; the InsetDrawable below moves its
            // left edge in by the page margin.
            val divider = ContextCompat.getDrawable(context!!, android.R.color.white)!!
            // divider inset from the start by the page margin
            val decoration = DividerItemDecoration(context, LinearLayout.VERTICAL)
            decoration.setDrawable(InsetDrawable(divider, margin, 0, 0, 0))
            this.addItemDecoration(decoration)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)

        viewModel.deviceRevoked.observe(this, Observer {
            // true shows the progress bar and hides the content; false or null shows the content
            // and hides the progress bar.
            val (progress, content) = when (it)
            {
                true -> View.VISIBLE to View.INVISIBLE
                else -> View.INVISIBLE to View.VISIBLE
            }
            view!!.apply {
                findViewById<ProgressBar>(ResourceIds.Ids.progress)!!.visibility = progress

                findViewById<View>(ResourceIds.Ids.list)!!.visibility = content
                findViewById<View>(ResourceIds.Ids.separator)!!.visibility = content
                findViewById<View>(ResourceIds.Ids.revokeButton)!!.visibility = content
                findViewById<View>(ResourceIds.Ids.addNewButton)!!.visibility = content
            }
        })

        viewModel.devicesLiveData.observe(this, Observer {
            // A null list is treated as empty.
            val devices = it ?: emptyList()
            if (devices.size == 1)
            {
                // A single device is preselected so revoke is enabled at once.
                devices[0].selected = true
            }

            // resize devices list
            resizeDevices(Math.max(devices.size, 1))
            // The adapter gets the new list after resizing; onSelectionChange then updates the
            // revoke button and redraws the rows.
            userDevicesAdapter.devices = devices
            onSelectionChange()
        })
    }

    /**
     * The caller passes at least 1, so an empty list still keeps one row of height.
     */
    private fun resizeDevices(count: Int)
    {
        val activity = activity!!
        // Theme row height, used both as the per-row size and as the divisor for how many rows
        // fit.
        val buttonHeight = activity.getThemeDimension(android.R.attr.listPreferredItemHeight)

        val devicesFrame: FrameLayout = view!!.findViewById(ResourceIds.Ids.devicesFrame)!!
        if (devicesMaxHeight == 0)
        {
            // Before layout the frame's height is still 0, so measuring waits for the layout
            // listener, which calls back here with the same count.
            if (!ViewCompat.isLaidOut(devicesFrame))
            {
                devicesFrame.addOnLayoutChangeListener(object : View.OnLayoutChangeListener
                {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int)
                    {
                        // The frame counts as laid out only after its listeners have run, and a
                        // layout request made during layout is dropped. So the height is taken
                        // from the callback and the new size is laid out in the next pass.
                        v.removeOnLayoutChangeListener(this)
                        devicesMaxHeight = bottom - top
                        resizeDevices(count)
                        v.post { v.requestLayout() }
                    }
                })
                // No resize happens on this pass; the listener does it once the height is known.
                return
            }
            devicesMaxHeight = devicesFrame.height
        }
        // Shows as many rows as there are devices, capped at the rows that fit in the frame's
        // height before its first resize. With a 500px frame and 48px rows, 10 rows fit, so 3 devices give 144px
        // and 20 devices give 480px.
        val devicesHeight = Math.min(count, (devicesMaxHeight / buttonHeight).toInt()) * buttonHeight
        // Weight 0 makes the fixed height apply, and the spacer's weight 1 takes the leftover
        // space. This needs a LinearLayout parent for both views.
        val devicesLayout = devicesFrame.layoutParams as LinearLayout.LayoutParams
        devicesLayout.weight = 0f
        devicesLayout.height = devicesHeight.toInt()

        val space = view!!.findViewById<View>(ResourceIds.Ids.buttonsSpace)!!
        val spaceLayout = space.layoutParams as LinearLayout.LayoutParams
        spaceLayout.weight = 1f
    }

    private fun onSelectionChange()
    {
        val revokeButton: Button = view!!.findViewById(ResourceIds.Ids.revokeButton)!!
        // Revoke is enabled only while some device is selected.
        revokeButton.isEnabled = userDevicesAdapter.devices.any { it.selected }

        // Redraws every row so selection marks match the data.
        userDevicesAdapter.notifyDataSetChanged()
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        // The next view gets a fresh frame, so its height must be measured again.
        devicesMaxHeight = 0
    }

    /**
     * Scoped to baseActivity, so every fragment of that activity shares this view model's data and
     * events.
     */
    private val viewModel by lazy { ViewModelProviders.of(baseActivity).get(RegisterDeviceViewModel::class.java) }
}
