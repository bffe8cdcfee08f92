/*
 * Shows a confirmation screen for linking an Amazon Key account, reading response_type, client_id,
 * redirect_uri, state and scope from the launching intent's extras in onCreate. Tapping the next
 * button passes those stored values to the server config's authorizeAmazonKey, with this activity
 * as the callback. On success it appends the returned code and state to the redirect URI and opens
 * it through a browsable ACTION_VIEW intent. Success, back and the exit menu item all leave
 * through isGpsDisabled.
 */
package com.veldetro.myq.features.amazonkey;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.client.CameraClient;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.AppAnalytics;

public class AmazonKeyAuthActivity
    extends BaseActivity
    implements View.OnClickListener, CameraClient.AuthCallback {

    /**
     * Copied from intent extras in onCreate and passed unchanged to authorizeAmazonKey; each stays
     * null if the intent carried no extras.
     */
    private String  responseType;
    private String  clientId;
    private String  redirectUri;
    private String  state;
    private String  scope;

    /**
     * Shared exit path: calls openPlaces, then finishes this activity.
     */
    private void isGpsDisabled() {
        openPlaces();
        finish();
    }

    @Override
    public void onAuthComplete(boolean success, String error, String code, String newState) {
        if (success){

            //Log Amazon Key linking complete
            AppAnalytics.obtain(this).logAmazonKeyAuthorization(AnalyticsEvents.FlowEvent.AMAZON_KEY_LINKED);

            //build redirect url
            Uri data = Uri.parse(redirectUri).buildUpon()
                .appendQueryParameter("code", code)
                .appendQueryParameter("state", newState)
                .build();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(data);

            // Open the redirect url in a browser
            isGpsDisabled();
            // Launched after finish was already requested; finish only schedules destruction, so
            // this activity can still start the intent.
            startActivity(intent);

        }
    }

    /**
     * super is not called, so back always logs the exit event and leaves through isGpsDisabled
     * instead of the default back behavior.
     */
    @Override
    public void onBackPressed(){
        //Log amazon key flow cancelled
        AppAnalytics.obtain(this).logAmazonKeyAuthorization(AnalyticsEvents.FlowEvent.AUTHORIZE_KEY_EXIT);
        isGpsDisabled();
    }

    @Override
    public void onClick(View view) {
        AppServices.getServerConfig().authorizeAmazonKey(responseType, clientId, scope, redirectUri, state,this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_amazon_key_authorize);
        setToolbarShown(true);
        setToolbarTitle(getString(R.string.authorize));
        setupToolbar();
        // The toolbar back button is off, so leaving goes through the exit menu item or the system
        // back key.
        setBackButtonEnabled(false);

        //confirmation message
        TextView title = (TextView)findViewById(R.id.text_amazon_key_auth_title);
        title.setText(getString(R.string.amazonKeyAuthConfirmation,AppServices.getAppState().getRuleDetails().getAccountName()));

         //Log Amazon Key linking Screen View
        AppAnalytics.obtain(this).logScreenView(this, AnalyticsEvents.ScreenName.AMAZON_KEY_AUTHORIZATION);

        //Allow linking
        final Button linkButton = (Button)findViewById(R.id.button_next);
        linkButton.setOnClickListener(this);

        if(getIntent().getExtras() != null) {
            responseType = getIntent().getExtras().getString("response_type");
            clientId = getIntent().getExtras().getString("client_id");
            redirectUri = getIntent().getExtras().getString("redirect_uri");
            state = getIntent().getExtras().getString("state");
            scope = getIntent().getExtras().getString("scope");
        }
    }

     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
         MenuInflater menuInflater = getMenuInflater();
         menuInflater.inflate(R.menu.menu_exit,menu);
         return true;
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         switch(item.getItemId()){
             case R.id.exit:
                 isGpsDisabled();
                 return true;
             // Returning false leaves other items to default handling.
             default:
                 return false;
         }
     }
}
