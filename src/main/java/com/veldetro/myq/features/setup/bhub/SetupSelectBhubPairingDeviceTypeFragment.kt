/*
 * Lets the user choose what to pair during hub setup: a lock, set up only when the lock feature
 * flag is on, or a Wi-Fi garage door opener. setupOption gives each row a label, a background and
 * a click listener that dispatches on the tapped view's id. The lock row pushes
 * SelectFromDeviceListFragment, and the garage door row asks AddDeviceActivity to show the login
 * screen.
 */
package com.veldetro.myq.features.setup.bhub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.FeatureFlags
import com.veldetro.android.liftmaster.myq.ViewUtils
import com.veldetro.logging.AppLogger
import com.veldetro.logging.AppLogger.LogLevel
import com.veldetro.myq.veldetro.R
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.setup.SetupBaseFragment

class SetupSelectBhubPairingDeviceTypeFragment : SetupBaseFragment() {

    private var parentActivity : AddDeviceActivity? = null

    /**
     * This is a getter, so each read builds a new listener object, and each row set up by
     * setupOption gets its own instance. Any id other than the two rows is only logged.
     */
    private val clickListener: View.OnClickListener
        get() {
            val listener = object : View.OnClickListener {
                override fun onClick(view: View) {
                    when (view.id) {

                        R.id.layout_lock -> {
                            navigateToChooseLock()
                        }

                        R.id.layout_wifi_gdo -> {
                            finishSetup()
                        }

                        else -> {
                            AppLogger.log(LogLevel.ERROR, "unsupported view id")
                        }
                    }
                }
            }

            return listener
        }

    private fun navigateToChooseLock() {
        pushFragment(SelectFromDeviceListFragment(), "bhub_choose_lock")
    }

    /**
     * parentActivity is set only in onActivityCreated, so before then the safe call makes this a
     * no-op.
     */
    private fun finishSetup() {
        parentActivity?.showLoginScreen()
    }

    private fun setupOption(view: View, viewId: Int, textRes: Int, background: Int) {
        // Both the row and its text_device_label child must exist in the inflated layout, or the
        // !! throws.
        val row = view.findViewById<View>(viewId)!!

        val labelText = row.findViewById<TextView>(R.id.text_device_label)!!
        labelText.setText(textRes)
        row.setBackgroundResource(background)
        row.setOnClickListener(clickListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setToolbarShown(true)
        setToolbarTitle(getString(R.string.Add))
        setBackButtonEnabled(true)

        val root = inflater.inflate(R.layout.setup_select_bhub_pairing_device_type, container, false)

        val flags = FeatureFlags.getInstance()
        // When the flag is off, the lock row gets no label, background or listener, and showView
        // is not called for it.
        if (flags.isLockDeviceTypeEnabled) {
            // the lock option is only shown when the feature is enabled
            setupOption(root, R.id.layout_lock, R.string.Lock, R.drawable.lockitron_lock)
            ViewUtils.showView(root, R.id.layout_lock)
        }
        setupOption(root, R.id.layout_wifi_gdo, R.string.GarageDoor, R.drawable.gdo_background)

        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        parentActivity = baseActivity as AddDeviceActivity
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
