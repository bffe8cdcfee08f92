/*
 * Lists locks reported one at a time by SetupLockDiscoveringViewModel and lets the user pick one
 * to continue lock setup. Each resume clears the list and restarts discovery, and each pause stops
 * it. With the lock migration flag on, only a lock whose printed serial matches the one given to
 * newInstance is kept, and discovery stops at the first match. Failed starts, timeouts with
 * nothing listed and taps on the "don't see device" text all go through showNoDeviceFound, which
 * counts retries held by SetupLockActivity.
 */
package com.veldetro.myq.features.setup.lock

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.FeatureFlags
import com.veldetro.android.liftmaster.myq.ViewUtils
import com.veldetro.logging.AppLogger
import com.veldetro.logging.AppLogger.LogLevel
import com.veldetro.myq.veldetro.R
import com.veldetro.myq.device.LockInfo
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.resources.ResourceIds.Ids

class SetupLockDiscoveringFragment : SetupBaseFragment() {

    private val viewModel: SetupLockDiscoveringViewModel
        by lazy {
            ViewModelProviders.of(this).get(SetupLockDiscoveringViewModel::class.java)
        }

    /**
     * Backs deviceAdapter directly, so each change to this list must be followed by
     * notifyDataSetChanged before the ListView shows it.
     */
    private val discoveredLocks = ArrayList<LockInfo>()
    private var parentActivity: SetupLockActivity? = null
    private var deviceAdapter: ArrayAdapter<LockInfo>? = null
    private lateinit var rootView: View
    private lateinit var footerSpinner: View
    private var printedSerialNumber: String = ""

    companion object {
        fun newInstance(printedSerialNumber: String): SetupLockDiscoveringFragment {
            val fragment = SetupLockDiscoveringFragment()

            val bundle = Bundle()
            bundle.putString("printedSerialNumber", printedSerialNumber)
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Trims the lock's serial and removes every space from it, then compares it, ignoring case,
     * with the value passed in, which is not normalised. For example, " ab 12" becomes "ab12" and
     * matches "AB12". The result is false whenever no serial number was supplied.
     */
    private fun matchesPrintedSerialNumber(lockInfo: LockInfo) : Boolean {
        val normalizedSerialNumber = lockInfo.printedSerialNumber.trim().replace(" ", "")
        return !TextUtils.isEmpty(printedSerialNumber) && normalizedSerialNumber.equals(printedSerialNumber, true)
    }

    /**
     * Called from onResume, which runs after onCreateView has set footerSpinner. If startDiscovery
     * returns false, this is reported at once as a failed discovery.
     */
    private fun resetDiscovery() {
        showFooterSpinner()
        discoveredLocks.clear()
        deviceAdapter?.notifyDataSetChanged()
        val started = viewModel.startDiscovery()
        if ( ! started ) {
            showNoDeviceFound()
        }
    }

    /**
     * In the migration flow the message is blanked and the title reads Discovering, because at
     * most one matching lock gets listed there. Otherwise the user is asked to choose.
     */
    private fun updateHeaderText() {
        val textAddOtherDevice = rootView.findViewById<TextView>(Ids.text_add_other_device)!!
        textAddOtherDevice.text = ViewUtils.capitalizeWords(parentActivity, R.string.dont_see_device)
        rootView.findViewById<TextView>(Ids.text_add_other_device)!!.setOnClickListener(this)

        val flags = FeatureFlags.getInstance()
        val messageText: String
        if (flags.isLockMigrationFlowEnabled) {
            parentActivity?.setToolbarTitle(getString(R.string.Discovering))
            messageText = ""
        }
        else {
            parentActivity?.setToolbarTitle(getString(R.string.Discovered))
            messageText = getString(R.string.choose_the_device)
        }
        rootView.findViewById<TextView>(Ids.text_discovered_message)!!.text = messageText
    }

    private fun observeViewModel() {
        // Null emissions are ignored. contains relies on LockInfo equality to drop repeats.
        viewModel.discoveredLocks.observe(this, Observer { lockInfo ->
            lockInfo?.let {
                val flags = FeatureFlags.getInstance()
                // In the migration flow, the first matching lock ends the search by hiding the
                // spinner and stopping discovery. Otherwise each new lock is appended, and the
                // spinner stays until timeoutEvent.
                if (flags.isLockMigrationFlowEnabled) {
                    if ( ! discoveredLocks.contains(lockInfo) && matchesPrintedSerialNumber(lockInfo) ) {
                        hideFooterSpinner()
                        discoveredLocks.add(lockInfo)
                        deviceAdapter?.notifyDataSetChanged()
                        viewModel.stopDiscovery()
                    }
                }
                else {
                    if ( ! discoveredLocks.contains(lockInfo) ) {
                        discoveredLocks.add(lockInfo)
                        deviceAdapter?.notifyDataSetChanged()
                    }
                }
            }
        })

        // A timeout with at least one lock listed only hides the spinner; with none, it counts as
        // a failed attempt.
        viewModel.timeoutEvent.observe(this, Observer {
            hideFooterSpinner()
            if (discoveredLocks.isEmpty()) {
                showNoDeviceFound()
            }
        })

        // Each of the remaining events hides the spinner and leaves the next step to a dialog or
        // screen shown by SetupLockActivity.
        viewModel.pairingEvent.observe(this, Observer {
            hideFooterSpinner()
            parentActivity?.showTurnOnBluetoothDialog(R.string.bluetooth_must_be_on)
        })

        viewModel.errorEvent.observe(this, Observer {
            hideFooterSpinner()
            parentActivity?.showTurnOnLocationDialog(R.string.location_must_be_on)
        })

        viewModel.readyEvent.observe(this, Observer {
            hideFooterSpinner()
            parentActivity?.showBluetoothNotSupported()
        })
    }

    private fun showFooterSpinner() {
        footerSpinner.visibility = View.VISIBLE
    }

    private fun hideFooterSpinner() {
        footerSpinner.visibility = View.GONE
    }

    private fun showNoDeviceFound() {
        // The count is incremented before the check below, so the first failure reads 1 and the
        // third reads 3. onLockSelected resets it. Nothing happens when parentActivity is null.
        parentActivity?.let {
            it.incrementBluetoothRetries()

            // the first 2 times show "sorry, we could not discover" and then on the 3rd attempt
            // skip directly to lockitron screen
            if (it.getBluetoothRetries() <= 2) {
                it.showErrorDialog(R.string.Sorry, R.string.looks_like_we_could_not_discover)
            } else {
                it.selectLockitron()
            }
        }
    }

    private fun onLockSelected(index: Int) {
        // The spinner is added as a list footer after the items, so tapping it yields position
        // discoveredLocks.size, and this bound check ignores that tap. Resetting retries means a
        // later failure starts again from the error dialog.
        if (index < discoveredLocks.size) {
            val deviceId = discoveredLocks[index].deviceId
            val deviceAddress = discoveredLocks[index].deviceAddress
            val deviceName = discoveredLocks[index].deviceName
            parentActivity?.resetBluetoothRetries()
            parentActivity?.setLockInfo(deviceId, deviceName, deviceAddress)
            parentActivity?.pushFragment(SetupLockInstallHelpFragment(), "setup_lock_install_help")
        }
    }

    override fun onResume() {
        super.onResume()
        resetDiscovery()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cast targets a nullable type, so parentActivity, and with it deviceAdapter, may be
        // null. Calls on parentActivity are made with ?.
        parentActivity = activity as SetupLockActivity?
        rootView = inflater.inflate(R.layout.setup_select_discovered_lock, container, false)

        parentActivity?.setToolbarShown(true)

        // ArrayAdapter fills R.id.title in each device_list_item with the LockInfo's toString().
        deviceAdapter = parentActivity?.let { ArrayAdapter<LockInfo>(it, R.layout.device_list_item, R.id.title, discoveredLocks) }

        rootView.findViewById<ListView>(Ids.list_locks)!!.setAdapter(deviceAdapter)

        rootView.findViewById<ListView>(Ids.list_locks)!!.setOnItemClickListener { _, _, position, _ ->
            onLockSelected(position)
        }

        // create spinner for the list footer
        footerSpinner = inflater.inflate(R.layout.setup_lock_progress_spinner, container, false)

        rootView.findViewById<ListView>(Ids.list_locks)!!.addFooterView(footerSpinner)

        // Read before discovery starts in onResume, so the serial filter is in place for the first
        // result.
        arguments?.let {
            val serial = it.getString("printedSerialNumber")
            serial?.let {
                printedSerialNumber = it
                AppLogger.log(LogLevel.DEBUG, "User's printed serial number=$printedSerialNumber")
            }
        }

        updateHeaderText()

        observeViewModel()

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()

        viewModel.stopDiscovery()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A tap on the "don't see device" text is treated as a failed discovery and counts towards the
     * retry limit.
     */
    override fun onClick(v: View) {
        when (v.id) {

            R.id.text_add_other_device -> {
                showNoDeviceFound()
            }
        }
    }
}
