/*
 * Drives the garage door opener brand step. It loads brands, shows them with a localized other
 * entry at the end, and after a choice loads the button colors for that brand. onCreate gets the
 * activity-scoped ProgramDoorViewModel and the other label. onViewCreated sets the door id from
 * the config gateway id and the attempt count from the arguments, clears the list, starts
 * fetchBrands and subscribes to the model. The brand observer fills the list or offers a retry
 * dialog, the color observer pushes one of two follow-on screens, and the error observer shows an
 * alert. The progress view is hidden when results arrive and shown again on each tap.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.veldetro.android.liftmaster.myq.SettingEntry;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.adapter.FilterableStringAdapter;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.devices.ButtonColor;
import com.veldetro.myq.features.places.devices.ProgramDoorViewModel;
import com.veldetro.myq.resources.ResourceIds;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class SmartHubSelectGdoBrandFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public static final Factory FACTORY = new Factory(null);
    private FilterableStringAdapter brandAdapter;
    /**
     * This list lives on the fragment across view recreation and is cleared only in onViewCreated.
     */
    private ArrayList<String> brandList = new ArrayList();
    /**
     * Localized label shown as the last list entry. onItemClick compares against it to map the tap
     * back to the fixed value Other.
     */
    private String otherBrand;
    private ProgramDoorViewModel viewModel;
    private HashMap viewCache;

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * errorCount is read back in onViewCreated and passed to setAttempts.
         */
        public final SmartHubSelectGdoBrandFragment create(int errorCount) {
            Bundle bundle = new Bundle();
            SmartHubSelectGdoBrandFragment smartHubSelectGdoBrandFragment = new SmartHubSelectGdoBrandFragment();
            bundle.putInt("error_count", errorCount);
            smartHubSelectGdoBrandFragment.setArguments(bundle);
            return smartHubSelectGdoBrandFragment;
        }
    }

    public static final void access$showBrandErrorDialog(SmartHubSelectGdoBrandFragment fragment) {
        fragment.showBrandErrorDialog();
    }

    public static final void access$pushFragment(SmartHubSelectGdoBrandFragment fragment, Fragment target, String tag) {
        fragment.pushFragment(target, tag);
    }

    public static final void access$populateBrands(SmartHubSelectGdoBrandFragment fragment, ArrayList<String> brands) {
        fragment.populateBrands(brands);
    }

    public static final BaseActivity access$getBaseActivity(SmartHubSelectGdoBrandFragment fragment) {
        return fragment.getBaseActivity();
    }

    public static final ProgramDoorViewModel access$getViewModel(SmartHubSelectGdoBrandFragment fragment) {
        return fragment.viewModel;
    }

    private final void populateBrands(ArrayList<String> brands) {
        // Brands are appended to whatever brandList holds, then the other label goes last. A
        // single delivery of [A, B] gives [A, B, other].
        this.brandList.addAll(brands);
        ArrayList<String> allBrands = this.brandList;
        String other = this.otherBrand;
        allBrands.add(other);
        BaseActivity baseActivity = getBaseActivity();
        // A new adapter over brandList is built on each call and replaces the one on the list
        // view. onItemClick reads from it.
        this.brandAdapter = new FilterableStringAdapter((Context) baseActivity, R.layout.simple_list_item, R.id.text_simple_list_item, this.brandList);
        ListView listView = (ListView) findCachedView(ResourceIds.Ids.list_smart_hub_gdo_brand);
        listView.setAdapter((ListAdapter) this.brandAdapter);
    }

    private final void observeViewModel() {
        ProgramDoorViewModel programDoorViewModel = this.viewModel;
        // Observers are bound to this fragment's lifecycle. A null value is ignored, which leaves
        // the progress view as it is.
        programDoorViewModel.getBrandList().observe(this, new Observer<ArrayList<String>>() {
            @Override
            public void onChanged(ArrayList<String> brands) {
                if (brands != null) {
                    ProgressBar progressBar = (ProgressBar) SmartHubSelectGdoBrandFragment.this.findCachedView(ResourceIds.Ids.progress_loading);
                    // 8 is View.GONE.
                    progressBar.setVisibility(8);
                    // An empty brand list is treated as a failed load. The user is offered a retry
                    // instead of seeing an empty list.
                    if (brands.isEmpty()) {
                        access$showBrandErrorDialog(SmartHubSelectGdoBrandFragment.this);
                    } else {
                        access$populateBrands(SmartHubSelectGdoBrandFragment.this, brands);
                    }
                }
            }
        });
        ProgramDoorViewModel programDoorViewModel2 = this.viewModel;
        programDoorViewModel2.getColorList().observe(this, new Observer<ArrayList<ButtonColor>>() {
            @Override
            public void onChanged(ArrayList<ButtonColor> colors) {
                if (colors != null) {
                    ProgressBar progressBar = (ProgressBar) SmartHubSelectGdoBrandFragment.this.findCachedView(ResourceIds.Ids.progress_loading);
                    progressBar.setVisibility(8);
                    BaseFragment next;
                    // A non-empty color list leads to SmartHubColorsFoundFragment and an empty one
                    // to SmartHubNoColorsFragment. Either is pushed with an empty tag.
                    if (!colors.isEmpty()) {
                        next = new SmartHubColorsFoundFragment();
                    } else {
                        next = new SmartHubNoColorsFragment();
                    }
                    access$pushFragment(SmartHubSelectGdoBrandFragment.this, next, "");
                }
            }
        });
        ProgramDoorViewModel programDoorViewModel3 = this.viewModel;
        programDoorViewModel3.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {
                // Any non-null message is shown with the QuestionError title and a single OK
                // button that has no click handler.
                if (message != null) {
                    BaseActivity baseActivity = access$getBaseActivity(SmartHubSelectGdoBrandFragment.this);
                    baseActivity.getDialogHelper().showAlert(SmartHubSelectGdoBrandFragment.this.getString(R.string.QuestionError), message, R.string.OK, null);
                }
            }
        });
    }

    private final void showBrandErrorDialog() {
        BaseActivity baseActivity = getBaseActivity();
        // Cancel runs the host's onBackPressed. Try Again calls fetchBrands again, and its result
        // comes back through the brand observer registered in onViewCreated.
        baseActivity.getDialogHelper().showConfirmDialog(R.string.QuestionError, R.string.brand_error, R.string.Cancel, R.string.TryAgain, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                access$getBaseActivity(SmartHubSelectGdoBrandFragment.this).onBackPressed();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                access$getViewModel(SmartHubSelectGdoBrandFragment.this).fetchBrands();
            }
        }, new Object[0]);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setTitleRes(R.string.brand);
        return layoutInflater.inflate(R.layout.smart_hub_select_gdo_brand, viewGroup, false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The model is scoped to the host activity rather than this fragment, so the same instance
        // is shared with other fragments of that activity.
        ViewModel model = ViewModelProviders.of(getBaseActivity()).get(ProgramDoorViewModel.class);
        this.viewModel = (ProgramDoorViewModel) model;
        // The label is read here, before any view exists, because populateBrands and onItemClick
        // both depend on it.
        String string = getString(R.string.other_label);
        this.otherBrand = string;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ProgramDoorViewModel programDoorViewModel = this.viewModel;
        SettingEntry state = AppServices.getConfig();
        // The door id and attempt count are set first so they are in place when fetchBrands runs
        // below.
        programDoorViewModel.setDoorId(state.getGatewayId());
        ProgramDoorViewModel programDoorViewModel2 = this.viewModel;
        Bundle arguments = getArguments();
        // Missing arguments give an attempt count of 0.
        programDoorViewModel2.setAttempts(arguments != null ? arguments.getInt("error_count") : 0);
        // Without this clear, a recreated view would show brands left from an earlier view
        // followed by the new ones.
        this.brandList.clear();
        ListView listView = (ListView) findCachedView(ResourceIds.Ids.list_smart_hub_gdo_brand);
        listView.setOnItemClickListener(this);
        ProgramDoorViewModel programDoorViewModel3 = this.viewModel;
        programDoorViewModel3.fetchBrands();
        // Observing after fetchBrands is fine because LiveData delivers its latest value to a
        // newly active observer.
        observeViewModel();
    }

    public void clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Returns null when the fragment has no view. A hit is returned directly, and a miss or a
     * stored null is looked up and stored under its id.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FilterableStringAdapter filterableStringAdapter = this.brandAdapter;
        String brand;
        // The item is read from the adapter by position. It is null if no brands have been
        // populated yet.
        String item = filterableStringAdapter != null ? filterableStringAdapter.getItem(position) : null;
        String other = this.otherBrand;
        // This is an exact, case-sensitive match. Only the localized other label is swapped for
        // the fixed value Other; any other brand is passed on as shown.
        if (StringsKt.equals(item, other, false)) {
            brand = "Other";
        } else {
            brand = item;
        }
        ProgressBar progressBar = (ProgressBar) findCachedView(ResourceIds.Ids.progress_loading);
        // 0 is View.VISIBLE. The color observer hides it again once a list arrives.
        progressBar.setVisibility(0);
        ProgramDoorViewModel programDoorViewModel = this.viewModel;
        // selectBrand runs before fetchColors so the chosen brand is already set when colors are
        // requested.
        programDoorViewModel.selectBrand(brand);
        ProgramDoorViewModel programDoorViewModel2 = this.viewModel;
        programDoorViewModel2.fetchColors();
    }
}
