/*
 * Tells the user that sign-up has moved and sends them to a store listing. onCreate inflates the
 * layout, sets the title and wires the redirect button, found through a lazily built view cache.
 * onClick opens the store page with an ACTION_VIEW intent when that button is tapped.
 */
package com.veldetro.myq.features.startup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.resources.ResourceIds;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SignUpRedirectActivity
        extends BaseActivity
        implements View.OnClickListener
{

    // region Properties/Backing Fields

    public static final Companion COMPANION = new Companion(null);

    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_redirect);
        setTitle(R.string.we_are_moving);

        // The cast requires the view with this id in activity_signup_redirect to be a Button.
        Button buttonNewPlayLink = (Button) this._$_findCachedViewById(ResourceIds.Ids.button_redirect_new_app);
        buttonNewPlayLink.setOnClickListener(this);
    }

    private final void openPlayStore()
    {
        String url = "https://play.google.com/store/apps/details?id=com.veldetro.android.liftmaster.myq";
        // An implicit intent; startActivity throws ActivityNotFoundException if no installed app
        // handles the URL.
        Intent it = new Intent("android.intent.action.VIEW");
        it.setData(Uri.parse(url));
        startActivity(it);
    }

    // region View Overrides

    @Override
    public void onClick(View v)
    {
        // A null view gives a null id and the tap is ignored.
        Integer viewId = v != null ? v.getId() : null;
        if (viewId != null && viewId.intValue() == R.id.button_redirect_new_app)
        {
            this.openPlayStore();
        }
    }

    // endregion

    // region Caching for findViewById

    private HashMap viewCache;

    public View _$_findCachedViewById(int viewId)
    {
        if (this.viewCache == null)
        {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        // A null result from findViewById is stored too, but get still returns null, so a missing
        // id is looked up again on every call.
        if (view == null)
        {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    // endregion

    public static final class Companion
    {
        /**
         * Holds no state; the public constructor ignores its marker argument and delegates here.
         */
        private Companion()
        {
        }

        public Companion(DefaultConstructorMarker $constructor_marker)
        {
            this();
        }
    }
}
