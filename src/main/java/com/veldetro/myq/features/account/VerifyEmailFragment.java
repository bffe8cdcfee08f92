/*
 * Shows the verify-email message within the login flow, with an OK action that restarts
 * LoginActivity in a cleared task. It must be hosted by LoginActivity, since onCreateView casts
 * the activity to it and both menu callbacks use that reference.
 */
package com.veldetro.myq.features.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.ui.BaseHeaderFragment;

public class VerifyEmailFragment extends BaseHeaderFragment {
    private LoginActivity loginActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        addCustomLayout(R.layout.fragment_verify_email);

        loginActivity = (LoginActivity) getActivity();
        // Keeps this instance across configuration changes, so the stored loginActivity reference
        // and options menu setup carry over.
        setRetainInstance(true);
        loginActivity.setTitle(R.string.VerifyEmail);
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Inflate the menu items for use in the action bar
        menu.clear();
        // Clearing first leaves only the OK item, dropping any items added earlier.
        loginActivity.getMenuInflater().inflate(R.menu.menu_ok, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            // Restart the login activity in a fresh task
            Intent intent = new Intent(loginActivity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Clearing the task removes the current login screen and this fragment from the back
            // stack.
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
