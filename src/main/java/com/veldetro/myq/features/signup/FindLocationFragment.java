/*
 * Runs the location step of signup. On each resume it asks AccountInformationActivity to check
 * location permission; a grant fetches the last known location, which is sent to
 * FetchAddressIntentService, and the reply string that LocationResultReceiver gets becomes the
 * address. After a 300 ms delay the views switch from the prompt to the address and a map that
 * onMapReady marks. Confirming sends the address to the shared CreateProfileViewModel, whose
 * getInfoValid and getAuthorized results lead to loadDefaults under a spinner, manual address
 * entry or an error message. A denied permission or the skip link opens RequestZipCodeFragment.
 */
package com.veldetro.myq.features.signup;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.network.DialogHelper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class FindLocationFragment extends BaseFragment
        implements View.OnClickListener, BaseActivity.PermissionResultListener, OnMapReadyCallback {
    /**
     * Built in onCreate with a Handler for that thread, so onReceiveResult runs there; it is
     * handed to the address service inside the intent.
     */
    private LocationResultReceiver resultReceiver;
    /**
     * Cast in onCreate, so the host activity must be an AccountInformationActivity or onCreate
     * throws ClassCastException.
     */
    private AccountInformationActivity activity;
    /**
     * Stays null until getLastLocation delivers a non-null fix; while null, onMapReady draws
     * nothing.
     */
    private Location location;
    /**
     * Starts empty and is replaced only by the receiver; "yes" passes it to validateInfo even if
     * no reply has arrived yet.
     */
    private String address = "";
    private SupportMapFragment mapFragment;
    private TextView findYourLocationText;
    private View locationContainer;
    private TextView addressText;
    private FusedLocationProviderClient fusedLocationClient;
    private CreateProfileViewModel viewModel;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the permission check and location lookup repeat each time the
        // fragment returns; the outcome arrives in onPermissionResult.
        activity.checkLocationPermission(true, true,
                R.string.allow_myq_access_location, R.string.access_location_message, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.find_current_location, container, false);
        findYourLocationText = view.findViewById(R.id.text_find_your_location);
        locationContainer = view.findViewById(R.id.layout_loaction_container);
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_current_location);
        addressText = view.findViewById(R.id.text_location_address);
        view.findViewById(R.id.button_location_yes).setOnClickListener(this);
        view.findViewById(R.id.button_location_enter_address).setOnClickListener(this);
        view.findViewById(R.id.text_location_skip).setOnClickListener(this);

        // Observers are registered here with the fragment as lifecycle owner, so their results
        // drive navigation from this screen.
        observeViewModel();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (AccountInformationActivity) getActivity();
        resultReceiver = new LocationResultReceiver(new Handler());
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        // Scoped to the base activity, so GetToKnowYouFragment and RequestZipCodeFragment get this
        // same view model instance and its LiveData.
        viewModel = ViewModelProviders.of(getBaseActivity()).get(CreateProfileViewModel.class);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Checked again because setMyLocationEnabled needs a location permission; fine or coarse
        // is enough.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (location != null) {
                final LatLng coordinates = new LatLng(location.getLatitude(), location.getLongitude());
                googleMap.addMarker(new MarkerOptions().position(coordinates).title(""));
                googleMap.setMyLocationEnabled(true);
                // Zoom level 15 centres the camera on the fix where the marker was added.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 15));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears dialogs such as the spinner shown in onAddressFlowResult when the fragment stops.
        activity.getDialogHelper().dismissAll();
    }

    @Override
    public void onClick(View view) {
        // Enter-address and skip fall through to a single pushFragment call; "yes" and unknown ids
        // return early.
        BaseFragment frag;
        String tag;
        switch (view.getId()) {
            case R.id.button_location_enter_address:
                frag = new LocationAddressFragment();
                tag = "location_enter_address";
                break;
            case R.id.text_location_skip:
                frag = new RequestZipCodeFragment();
                tag = "request_zip_code";
                break;
            case R.id.button_location_yes:
                // No push here; the next screen is chosen when getInfoValid reports back in
                // onAddressFlowResult.
                viewModel.validateInfo(address);
                return;
            default:
                return;
        }
        pushFragment(frag, tag);
    }

    @Override
    public void onPermissionResult(int result) {
        // Any result other than PERMISSION_GRANTED falls back to zip code entry.
        if (result == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        } else {
            pushFragment(new RequestZipCodeFragment(), "request_zip_code");
        }
    }

    private void requestLocation() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // getLastLocation may succeed with null; tying the listener to the activity removes it
            // when the activity stops.
            fusedLocationClient.getLastLocation().addOnSuccessListener(activity, this::handleLocation);
        }
    }

    /**
     * A non-null fix goes to the address service; a null one shows the views at once with whatever
     * address is held, at first the empty string.
     */
    private void handleLocation(Location location) {
        if (location != null) {
            this.location = location;
            startAddressService();
        } else {
            scheduleUiUpdate();
        }
    }

    private void scheduleUiUpdate() {
        // After 300 ms, updateLocationViews only touches the views while isAdded() is true.
        new Handler().postDelayed(this::updateLocationViews, 300);
    }

    private void startAddressService() {
        Intent intent = new Intent(activity, FetchAddressIntentService.class);
        // The receiver and location travel as intent extras under these keys; the reply returns to
        // LocationResultReceiver.onReceiveResult.
        intent.putExtra("com.veldetro.myq.RECEIVER", resultReceiver);
        intent.putExtra("com.veldetro.myq.LOCATION_DATA_EXTRA", location);
        activity.startService(intent);
    }

    private void observeViewModel() {
        // getInfoValid answers the "yes" click; getAuthorized answers loadDefaults.
        viewModel.getInfoValid().observe(this, this::onAddressFlowResult);
        viewModel.getAuthorized().observe(this, this::onFlowComplete);
    }
    private void onFlowComplete(Boolean authorized) {
        // null counts as failure and shows the view model's error message.
        if (authorized != null && authorized) {
            activity.isGpsDisabled();
        } else {
            activity.getDialogHelper().dismissAll();
            DialogHelper.getInstance().showMessage(activity, viewModel.getErrorMessage());
        }
    }
    private void onAddressFlowResult(Boolean valid) {
        // null or false sends the user to enter the address by hand.
        if (valid != null && valid) {
            // The dialog stays up until onFlowComplete or onStop() dismisses it.
            activity.getDialogHelper().showSpinner((Runnable) null);
            viewModel.loadDefaults();
        } else {
            pushFragment(new LocationAddressFragment(), "location_enter_address");
        }
    }

    private void updateLocationViews() {
        // The delayed post can fire after the fragment is detached; the guard skips view work
        // then.
        if (isAdded()) {
            addressText.setText(address);
            // Leads to onMapReady with this fragment as callback, which adds the marker.
            mapFragment.getMapAsync(this);
            findYourLocationText.setVisibility(View.GONE);
            locationContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each reply overwrites address and, success or not, schedules the view update.
     */
    class LocationResultReceiver extends ResultReceiver {
        LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultData != null) {
                // getString yields null when the key is absent, so the next check resets it to
                // empty.
                address = resultData.getString("com.veldetro.myq.RESULT_DATA_KEY");
            }
            if (address == null) {
                address = "";
            }
            scheduleUiUpdate();
        }
    }
}
