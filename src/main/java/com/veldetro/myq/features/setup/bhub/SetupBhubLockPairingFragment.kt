/*
 * Drives one pairing attempt with a lock identified by the id and serial number passed to
 * newInstance. Pairing is requested on every start and cancelled on every stop. The view model
 * answers through successEvent, which swaps the spinner for the success image and reveals the next
 * button, or through failureEvent, which hands control to AddDeviceActivity. The next button
 * replaces this screen with InstallHubFragment.
 */
package com.veldetro.myq.features.setup.bhub

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import com.veldetro.myq.veldetro.R
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.resources.ResourceIds.Ids

/**
 * Attempt to pair with a lock. Show spinner during pairing process.
 * On success, show the paired state; the next button continues to [InstallHubFragment].
 * On failure, hand over to the parent activity.
 */
class SetupBhubLockPairingFragment : SetupBaseFragment() {

    /**
     * Built on first access, which is observeViewModel in onCreateView, after lockId and
     * lockSerialNumber have been read from the arguments; touching it earlier would give the
     * factory the fields' initial values instead.
     */
    private val viewModel: SetupBhubLockPairingViewModel
        by lazy {
            val factory = LockPairingViewModelFactory(lockId, lockSerialNumber)
            ViewModelProviders.of(this, factory).get(SetupBhubLockPairingViewModel::class.java)
        }
    private lateinit var parentActivity: AddDeviceActivity
    private var lockId = ""
    private var lockSerialNumber = ""

    private lateinit var nextButton: Button
    private lateinit var progressSpinner: ProgressBar
    private lateinit var successImage: ImageView

    companion object {
        /**
         * Stores both values under the keys that onCreateView reads back with getString(...)!!, so
         * a fragment whose arguments lack either key throws there.
         */
        fun newInstance(lockId: String, lockSerialNumber: String) : SetupBhubLockPairingFragment {
            val fragment = SetupBhubLockPairingFragment()

            val args = Bundle(1)
            args.putString("lock_id", lockId)
            args.putString("lock_serial_number", lockSerialNumber)
            fragment.arguments = args

            return fragment
        }
    }

    private fun observeViewModel() {
        viewModel.successEvent.observe(this, Observer {
            showPairingSuccess()
        })

        viewModel.failureEvent.observe(this, Observer {
            navigateToNextStep()
        })
    }

    private fun navigateToNextStep() {
        parentActivity.handleLockPairFailure()
    }

    /**
     * INVISIBLE keeps the next button's space in the layout while the spinner runs, whereas the
     * success image is removed with GONE.
     */
    private fun showPairingInProgress() {
        setToolbarTitle(getString(R.string.pairing))
        nextButton.visibility = View.INVISIBLE
        progressSpinner.visibility = View.VISIBLE
        successImage.visibility = View.GONE
    }

    private fun showPairingSuccess() {
        setToolbarTitle(getString(R.string.paired))
        nextButton.visibility = View.VISIBLE
        progressSpinner.visibility = View.GONE
        successImage.visibility = View.VISIBLE
    }

    private fun bindViews(view: View) {
        // Each view must exist in setup_bhub_lock_pairing, or the !! throws. Clicks on the next
        // button are handled by this fragment's onClick.
        nextButton = view.findViewById<Button>(Ids.button_next)!!
        nextButton.setOnClickListener(this)
        progressSpinner = view.findViewById<ProgressBar>(Ids.progress_lock_pairing)!!
        successImage = view.findViewById<ImageView>(Ids.image_success)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        arguments?.let {
            lockId = it.getString("lock_id")!!
            lockSerialNumber = it.getString("lock_serial_number")!!
        }

        val root = inflater.inflate(R.layout.setup_bhub_lock_pairing, container, false)
        setToolbarShown(true)
        setBackButtonEnabled(true)

        bindViews(root)
        observeViewModel()
        showPairingInProgress()

        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        parentActivity = activity as AddDeviceActivity
    }

    /**
     * Runs on each start, so coming back to this screen after onStop begins a fresh pairing
     * attempt.
     */
    override fun onStart() {
        super.onStart()
        viewModel.requestPairing()
    }

    override fun onStop() {
        super.onStop()
        viewModel.cancelPairing()
    }

    /**
     * Drops the observers added in onCreateView, so a later onCreateView, which calls
     * observeViewModel again, does not leave two observers on each event.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.successEvent.removeObservers(this)
        viewModel.failureEvent.removeObservers(this)
    }

    override fun onClick(view: View?) {
        setContentFragment(InstallHubFragment(), "bhub_lock_pairing_success")
    }
}
