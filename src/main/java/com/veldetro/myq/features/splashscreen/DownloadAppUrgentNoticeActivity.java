/*
 * Full-screen notice without a toolbar that offers an exit image, a download button and an
 * underlined link. The download button and the link each open a fixed web address through an
 * ACTION_VIEW intent, and the exit image finishes the activity. Views are looked up through
 * findViewCached and kept in a map keyed by id. A static flag, read through Companion.isVisible,
 * is set true in onStart and false in onStop.
 */
package com.veldetro.myq.features.splashscreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.LinkSpan;
import com.veldetro.myq.resources.ResourceIds;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DownloadAppUrgentNoticeActivity extends SessionActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance of this activity rather than held per screen.
     */
    private static boolean visible = false;

    public static final Companion companion = new Companion(null);

    private HashMap viewCache;

    public static final class Companion{
        private Companion() {}

        /**
         * The marker argument is ignored; it only gives the nested class a public way to reach its
         * private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean isVisible(){
            return DownloadAppUrgentNoticeActivity.visible;
        }
    }

    /**
     * Static entry point that the link listener in onCreate uses to reach the private
     * launchBrowser on a given activity.
     */
    public static final void openUrl(DownloadAppUrgentNoticeActivity activity,String url){
        activity.launchBrowser(url);
    }

    private final void launchBrowser(String url)
    {
        // The string is parsed as a URI and handed to whatever app handles ACTION_VIEW for it.
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setData(Uri.parse(url));
        startActivity(browser);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_app_urgent_notice);
        setToolbarShown(false);

        ImageView exitView = (ImageView) this.findViewCached(ResourceIds.Ids.image_exit_white);
        exitView.setOnClickListener(this);
        Button getItButton = (Button) this.findViewCached(ResourceIds.Ids.button_download_now_new_app);
        getItButton.setOnClickListener(this);

        TextView linkButton = (TextView)this.findViewCached(ResourceIds.Ids.text_key_by_amazon_note);

        // Turns the myq_key_site text inside the note into a white, underlined, clickable span,
        // and a click opens the vendor page through openUrl.
        LinkSpan.makeClickableUnderlined((TextView)linkButton,getString(R.string.myq_key_site), R.color.white,true,new LinkSpan.OnLinkClickListener() {
            @Override
            public final void onClick() {
                DownloadAppUrgentNoticeActivity.openUrl(DownloadAppUrgentNoticeActivity.this,"https://vendor.example/key-by-amazon");
            }
        });
    }

    /**
     * Creates the map on first use, then returns the stored view for an id or looks it up and
     * stores it. A null from findViewById is stored too, but a stored null reads as a miss, so
     * such an id is looked up again on every call.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View)this.viewCache.get(id);
        if (cached == null) {
            View found = this.findViewById(id);
            this.viewCache.put(id, found);
            return found;
        } else {
            return cached;
        }
    }

    @Override
    public void onClick(View view){
        Integer viewId = null;
        if (view != null){
            viewId = view.getId();
        }

        // A null view leaves viewId null, so nothing happens. The exit image finishes the
        // activity, the download button opens the store page, and any other id does nothing.
        if (viewId == null || viewId != R.id.image_exit_white){
            if (viewId != null && viewId == R.id.button_download_now_new_app){
                this.launchBrowser("https://play.google.com/store/apps/details?id=com.example.opener");
                return;
            }
        }else{
            this.finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
    }

}
