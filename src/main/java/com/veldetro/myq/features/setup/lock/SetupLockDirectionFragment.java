/*
 * Shows the lock direction instructions as a bulleted list under the setup toolbar; Next pushes
 * the lock naming step.
 */
package com.veldetro.myq.features.setup.lock;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;

public class SetupLockDirectionFragment extends SetupBaseFragment
{
    public SetupLockDirectionFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.setup_lock_direction, container, false);


        setToolbarShown(true);
        setTitleRes(R.string.lock_direction);
        setBackButtonEnabled(true);

        // The bullet marker resource goes through Html.fromHtml and toString, so any HTML markup
        // or entity in it reaches the list as plain text.
        AppUtils.addBulletPoints(view,
                R.id.lock_setup_instructions,
                inflater,
                getResources().getStringArray(R.array.string_array_lock_direction_instructions),
                Html.fromHtml(getString(R.string.bullet_point_dot)).toString());

        Button touchButton = view.findViewById(R.id.button_setup_next);
        // The fragment itself is the click listener, and onClick filters by view id, so only this
        // button moves the flow on.
        touchButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if (viewId == R.id.button_setup_next)
        {
            // Pushed onto the stack, so going back from naming returns to these directions.
            pushFragment(new SetupLockNameFragment(), "setup_name_your_lock");
        }
    }

}
