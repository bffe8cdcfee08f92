/*
 * Shows an error screen for a failed lock discovery. Factory.create stores the title and message
 * in the argument bundle, and onCreateView reads them back into fields before the toolbar and
 * bindViews use them. bindViews shows the message, hides the third and fourth rows of the error
 * grid and routes the action button to onClick. onClick passes that button's click to the host
 * activity's back handling.
 */
package com.veldetro.myq.features.setup.bhub;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.resources.ResourceIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class LockDiscoveryErrorFragment extends SetupBaseFragment {

  private HashMap cachedViews;

  /**
   * Both fields stay empty when the fragment has no arguments bundle.
   */
  private String title = "";
  private String errorMessage = "";


  /**
   * A single shared factory; newInstance only forwards to it.
   */
  public static final LockDiscoveryErrorFragment.Factory FACTORY = new Factory(null);

  public static final LockDiscoveryErrorFragment newInstance(String title, String errorMessage) {
    return FACTORY.create(title, errorMessage);
  }

  public static final class Factory {
    private Factory() {
    }

    /**
     * The public constructor takes an unused marker and delegates to the private one.
     */
    public Factory(DefaultConstructorMarker marker) {
      this();
    }

    public final LockDiscoveryErrorFragment create(String title, String errorMessage) {
      // A null title or message throws here, before any fragment is built.
      Intrinsics.checkParameterIsNotNull(title, "title");
      Intrinsics.checkParameterIsNotNull(errorMessage, "errorMessage");

      LockDiscoveryErrorFragment fragment = new LockDiscoveryErrorFragment();
      // Capacity 2 matches the two entries written below.
      Bundle args = new Bundle(2);
      // These keys must match the ones read back in onCreateView.
      args.putString("titleKey", title);
      args.putString("errorMessageKey", errorMessage);
      fragment.setArguments(args);
      return fragment;
    }
  }


  private void bindViews(View view) {
    TextView associatedHubTitle = (TextView) view.findViewById(ResourceIds.Ids.text_title);
    // The error message, not the title, goes into the text_title view; the title is shown in the
    // toolbar instead.
    associatedHubTitle.setText((CharSequence) errorMessage);

    ((ImageView) view.findViewById(ResourceIds.Ids.grid_errors).findViewById(ResourceIds.Ids.third_row_image)).setVisibility(View.GONE);
    ((TextView) view.findViewById(ResourceIds.Ids.grid_errors).findViewById(ResourceIds.Ids.third_row_text)).setVisibility(View.GONE);
    ((ImageView) view.findViewById(ResourceIds.Ids.grid_errors).findViewById(ResourceIds.Ids.fourth_row_image)).setVisibility(View.GONE);
    ((TextView) view.findViewById(ResourceIds.Ids.grid_errors).findViewById(ResourceIds.Ids.fourth_row_text)).setVisibility(View.GONE);

    ((Button) view.findViewById(ResourceIds.Ids.button_action)).setOnClickListener((View.OnClickListener) this);
  }





  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

    View view = inflater.inflate(R.layout.setup_lock_discovery_error, container, false);

    Bundle it = getArguments();
    if (it != null) {
      String value = it.getString("titleKey");
      // If the bundle lacks either key, getString returns null and this check throws, so arguments
      // must come from the factory.
      Intrinsics.checkExpressionValueIsNotNull(value, "it.getString(TITLE_KEY)");
      title = value;
      value = it.getString("errorMessageKey");
      Intrinsics.checkExpressionValueIsNotNull(value, "it.getString(ERROR_MSG_KEY)");
      errorMessage = value;
    }

    // Runs after the arguments are read so that setToolbarTitle gets the stored title rather than
    // the empty default.
    this.setToolbarShown(true);
    this.setBackButtonEnabled(true);
    this.setToolbarTitle(title);
    Intrinsics.checkExpressionValueIsNotNull(view, "view");
    this.bindViews(view);

    return view;
  }

  public void clearCachedViews() {
    if (this.cachedViews != null) {
      this.cachedViews.clear();
    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.clearCachedViews();
  }

  @Override
  public void onClick(View v) {
    Intrinsics.checkParameterIsNotNull(v, "v");
    // Only the action button's id leads to back navigation; other views are ignored.
    if (v.getId() == R.id.button_action) {
      FragmentActivity it = this.getActivity();
      if (it != null) {
        it.onBackPressed();
      }
    }

  }

}
