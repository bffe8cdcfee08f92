/*
 * Lets the user pick a relationship for an account user, either family, friend or a typed custom
 * value, and then saves it. newInstance packs the account user id and the current relationship
 * into arguments. onViewCreated reads them back and wires the radio and text listeners.
 * onCreateOptionsMenu then checks the radio that matches the current value and keeps the save item
 * those listeners toggle. Saving either sends a device-state update through the device API or,
 * when there is no account user id, skips the network. Both paths return the chosen value to the
 * target fragment with request code 2 and leave the screen.
 */
package com.veldetro.myq.features.multiuser

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import com.veldetro.android.liftmaster.myq.AppServices
import com.veldetro.android.liftmaster.myq.ViewUtils
import com.veldetro.api.HttpRequest
import com.veldetro.api.client.DeviceApi
import com.veldetro.myq.veldetro.R
import com.veldetro.myq.features.analytics.AnalyticsTimer
import com.veldetro.myq.network.DialogHelper

class RelationshipFragment : Fragment() {

    /**
     * Starts as the value passed in arguments, and every later edit of the custom field overwrites
     * it with the trimmed text.
     */
    private var relationship: String? = null
    private var accountUserId: String? = null

    /**
     * Assigned in onCreateOptionsMenu, while the radio, text watcher and error-dialog callbacks
     * enable or disable it.
     */
    lateinit var saveItem: MenuItem
    /**
     * Set in onCreateView by casting the host, so a host of any other type makes that cast throw.
     */
    lateinit var activity: ManageUserActivity

    companion object {
        @JvmStatic
        val fragmentTag: String = RelationshipFragment::class.java.simpleName
        @JvmStatic
        fun newInstance(accountUserId: String?, relationship: String?): RelationshipFragment {
            val fragment = RelationshipFragment()
            val args = Bundle()
            args.run {
                putString("key_account_user_id", accountUserId)
                putString("key_relationship", relationship)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Setting this text fires the text watcher, which copies the guest string into relationship
     * and enables save.
     */
    private fun showGuestRelationship() {
        view!!.findViewById<EditText>(R.id.et_relationship)!!.setText(R.string.relationship_guest)
    }

    private fun saveRelationship() {
        activity.let { ViewUtils.hideKeyboard(it, view!!.findViewById(R.id.et_relationship)!!) }
        // Disabled first so another tap cannot start a second save while this one runs, and only
        // the error dialog's button turns it back on.
        saveItem.isEnabled = false
        // With no account user id nothing is sent, and the selection is only handed back to the
        // caller.
        if (!TextUtils.isEmpty(accountUserId)) {
            view!!.findViewById<FrameLayout>(R.id.fl_progress)!!.visibility = View.VISIBLE
            val accountId = AppServices.getAppState().selectedAccountId
            // The object this activity call returns is the state that gets sent, and the chosen
            // relationship is written into it before the request.
            val deviceState = activity.isGpsDisabled()
            deviceState.setRelationship(selectedRelationship())
            AppServices.getServerConfig().deviceApi.setDeviceState(accountId, deviceState,
                    object : DeviceApi.ResultCallback {
                        override fun onResult(response: HttpRequest.ApiResponse) {
                            if (response.isSuccess) {
                                AnalyticsTimer.logOutcome(true, AnalyticsTimer.Outcome.SUCCESS, AnalyticsTimer.EventType.MANAGE_USER_UPDATE_RELATIONSHIP)
                                finishWithResult()
                            } else {
                                AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.FAILURE, AnalyticsTimer.EventType.MANAGE_USER_UPDATE_RELATIONSHIP,
                                        response.errorMessage)
                                // Uses ?. because the view may be gone by the time the response
                                // arrives, whereas on success the overlay stays up while the
                                // screen closes.
                                view?.findViewById<FrameLayout>(R.id.fl_progress)?.visibility = View.GONE
                                DialogHelper.getInstance().showMessage(activity, response.errorMessage,
                                        activity.getString(R.string.GenericErrorTitle),
                                        DialogInterface.OnClickListener { dialog, which -> saveItem.isEnabled = true })
                            }
                        }
                    })
        } else {
            finishWithResult()
        }
    }

    /**
     * Family and friend map to fixed strings, and otherwise the stored relationship is used.
     * Example: with rb_other checked and " Aunt " typed, the watcher stored "Aunt", so "Aunt" is
     * returned.
     */
    private fun selectedRelationship(): String {
        return when {
            view!!.findViewById<RadioButton>(R.id.rb_family)!!.isChecked -> {
                getString(R.string.relationship_family)
            }
            view!!.findViewById<RadioButton>(R.id.rb_friend)!!.isChecked -> {
                getString(R.string.relationship_friend)
            }
            else -> {
                // Without an entered relationship, fall back to guest
                relationship ?: getString(R.string.relationship_guest)
            }
        }
    }

    private fun finishWithResult() {
        // The caller must match request code 2 and the key_relationship extra, and the value is
        // recomputed from the radios, so the view must still exist.
        targetFragment?.onActivityResult(2, Activity.RESULT_OK, Intent().putExtra("key_relationship", selectedRelationship()))
        // Leaves the screen through the activity's back handling.
        activity.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        activity.onChildFragmentDestroyed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_multiuser_relationship, container, false)
        activity = super.getActivity() as ManageUserActivity
        activity.setTitle(R.string.relationship)
        // Without this call onCreateOptionsMenu never runs, so saveItem would stay unset.
        setHasOptionsMenu(true)
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        activity.menuInflater.inflate(R.menu.menu_save, menu)
        saveItem = menu.findItem(R.id.save)
        // Example: a passed value of "Coworker" matches neither fixed string, so rb_other is
        // checked, and its listener reveals the field prefilled with "Coworker" and enables save
        // through the watcher.
        val radioButton: RadioButton = when (relationship) {
            getString(R.string.relationship_family) -> {
                view!!.findViewById<RadioButton>(R.id.rb_family)!!
            }
            getString(R.string.relationship_friend) -> {
                view!!.findViewById<RadioButton>(R.id.rb_friend)!!
            }
            // With no previous value nothing is preselected, and save stays off until a radio is
            // checked or text is entered.
            null -> {
                saveItem.isEnabled = false
                return
            }
            else -> {
                view!!.findViewById<RadioButton>(R.id.rb_other)!!
            }
        }
        radioButton.isChecked = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // Read here, before onCreateOptionsMenu uses relationship to pick which radio to
            // preselect.
            relationship = bundle.getString("key_relationship")
            accountUserId = bundle.getString("key_account_user_id")
        }
        // The family and friend listeners only enable save when checked, and unchecking them
        // changes nothing.
        view!!.findViewById<RadioButton>(R.id.rb_family)!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    saveItem.isEnabled = true
                }
            }
        })
        view!!.findViewById<RadioButton>(R.id.rb_friend)!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    saveItem.isEnabled = true
                }
            }
        })
        view!!.findViewById<RadioButton>(R.id.rb_other)!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    view!!.findViewById<TextInputLayout>(R.id.layout_relationship)!!.visibility = View.VISIBLE
                    // Posting delays the keyboard until the field that was just made visible has
                    // been laid out.
                    view!!.findViewById<EditText>(R.id.et_relationship)!!.post(object : Runnable {
                        override fun run() {
                            activity.let {ViewUtils.showKeyboard(it, view!!.findViewById(R.id.et_relationship)!!)}
                        }
                    })
                    when (relationship) {
                        getString(R.string.relationship_family), getString(R.string.relationship_friend), null -> {
                            // No custom relationship yet, so prefill the guest one
                            showGuestRelationship()
                        }
                        else -> {
                            view!!.findViewById<EditText>(R.id.et_relationship)!!.setText(relationship)
                        }
                    }
                    // Focuses the field and puts the cursor after the prefilled text, so typing
                    // continues at its end.
                    view!!.findViewById<EditText>(R.id.et_relationship)!!.requestFocus()
                    view!!.findViewById<EditText>(R.id.et_relationship)!!.setSelection(view!!.findViewById<EditText>(R.id.et_relationship)!!.text.length)
                } else {
                    // Hides the field and keyboard, and relationship keeps the last typed text,
                    // which selectedRelationship ignores while family or friend is checked.
                    view!!.findViewById<TextInputLayout>(R.id.layout_relationship)!!.visibility = View.GONE
                    activity.let {ViewUtils.hideKeyboard(it, view!!.findViewById(R.id.et_relationship)!!)}
                }
            }
        })
        view!!.findViewById<EditText>(R.id.et_relationship)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Input made only of whitespace trims to empty and disables save, and the trimmed
                // text becomes the relationship.
                val newEntry = s.toString().trim()
                saveItem.isEnabled = newEntry.isNotEmpty()
                relationship = newEntry
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save -> {
                // Consumes the save item, while other items fall through to the default handling.
                saveRelationship()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
