/*
 * Collects a lock serial number typed by the user and moves setup forward with it. The Next button
 * and the keyboard's Done action both run the same submit path. That path normalizes the text,
 * validates it, and then either pushes the discovering screen for that serial or shows an alert.
 * The host activity is cached in onCreate and used for both the alert and the navigation, so both
 * do nothing while it is null.
 */
package com.veldetro.myq.features.setup.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.veldetro.logging.AppLogger
import com.veldetro.myq.veldetro.R
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.resources.ResourceIds.Ids

/**
 * Allows the user to input the serial number of the lock.
 */
class EnterSerialNumberFragment : SetupBaseFragment() {

    /**
     * Cast from the host in onCreate, where the cast throws if the host is another activity type.
     * It stays null before onCreate or when there is no host.
     */
    private var activity: SetupLockActivity? = null


    private fun showInvalidSerialError() {
        activity?.dialogHelper?.showAlert(R.string.invalid_serial_number,
                R.string.please_enter_a_valid,
                R.string.OK,
                NoOpClickListener.instance)
    }

    private fun submitSerialNumber(view: View) {
        // Strip out the spaces and uppercase it for checking
        val serialNumber = view.findViewById<EditText>(Ids.edit_lock_serial_number)!!
                .text.toString()
                .uppercase()
                .trim()
                .replace(" ", "")

        // Example: typed "ab 1234" becomes "AB1234", which passes the pattern but fails the range
        // check, so the alert is shown instead of navigating.
        if (isValidSerialNumber(serialNumber)) {
            navigateToDiscoveredLock(serialNumber)
        } else {
            showInvalidSerialError()
        }
    }

    /**
     * Only the Done action submits and returns true to mark the event consumed; any other action
     * returns false so the editor keeps its default handling.
     */
    private fun submitOnDone(view: View, actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitSerialNumber(view)
            return true
        }

        return false
    }

    private fun isValidSerialNumber(serial: String): Boolean {
        // Holds the reason for rejection and is logged once at the end; valid serials return early
        // and never reach the log.
        val msg = StringBuffer()
        val level = AppLogger.LogLevel.ERROR

        if (serial.length < 4) {
            msg.append("Invalid length: ").append(serial.length)
        } else {
            // matches() must cover the whole string, so a serial is one to sixteen letters
            // followed by exactly four digits and nothing else, e.g. "AB1999".
            val serialPattern = "[A-Z]{1,16}\\d{4}$"

            if (!serial.matches(serialPattern.toRegex())) { // character pattern
                msg.append("Invalid pattern: ").append(serial)
            } else {
                // Check that the last four digits are within range
                val length = serial.length
                // The pattern has already required these last four characters to be digits, so
                // toInt cannot fail here.
                val date = serial.substring(length - 4).toInt()
                // Accepts 1800 through 2100 inclusive, so "AB1234" is rejected here with 1234.
                if (date < 1800 || date > 2100) {
                    msg.append("Digits not in range: ").append(date)
                } else {
                    return true
                }
            }
        }

        AppLogger.log(level, this, msg.toString())
        return false
    }

    /**
     * Shows the discovered lock screen for the given serial number.
     */
    private fun navigateToDiscoveredLock(serialNumber: String) {
        activity?.pushFragment(SetupLockDiscoveringFragment.newInstance(serialNumber),
                "setup_discovered_lock")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setTitleRes(R.string.enter_serial_number)

        val root = inflater.inflate(R.layout.setup_lock_enter_serial_number, container, false)

        // Both handlers capture root, so submitSerialNumber looks up the serial field inside this
        // inflated layout.
        root.findViewById<Button>(Ids.button_setup_next)!!.setOnClickListener(View.OnClickListener {
            submitSerialNumber(root)
        })
        root.findViewById<EditText>(Ids.edit_lock_serial_number)!!
                .setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
                    return@OnEditorActionListener submitOnDone(root, actionId)
                })

        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity = getActivity() as SetupLockActivity?
    }

    companion object
}
