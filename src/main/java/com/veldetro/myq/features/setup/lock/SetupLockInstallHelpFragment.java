/*
 * Shows the help step for installing the lock. The play button opens an install video in the
 * YouTube app, or in a browser when no app can take it, and Next pushes the lock direction step.
 */
package com.veldetro.myq.features.setup.lock;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;

public class SetupLockInstallHelpFragment extends SetupBaseFragment
{
    public SetupLockInstallHelpFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.setup_help_installing_lock, container, false);
        setToolbarShown(true);
        setTitleRes(R.string.setup);
        setBackButtonEnabled(true);
        // Two buttons share this fragment as listener; onClick tells them apart by view id.
        setToolbarShown(true);

        ImageButton videoButton = root.findViewById(R.id.play_video_button);
        videoButton.setOnClickListener(this);

        Button nextButton= root.findViewById(R.id.button_setup_next);
        nextButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if (viewId == R.id.button_setup_next)
        {
            pushFragment(new SetupLockDirectionFragment(), "setup_lock_direction");
        }
        else if(viewId == R.id.play_video_button)
        {
            // Fades the tapped button to 80% opacity as feedback. No fill-after is set, so the
            // button returns to full opacity when the animation ends.
            Animation anim = new AlphaAnimation(1.0f, 0.8f);
            v.startAnimation(anim);
            playYoutubeVideo(getString(R.string.lock_install_help_video_youtube_id));
        }
    }

    private void playYoutubeVideo(String code)
    {
        // The vnd.youtube scheme targets the YouTube app. When no activity handles it,
        // startActivity throws ActivityNotFoundException, and the same video id is opened as a
        // watch URL instead. If that intent finds no handler either, the exception propagates.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + code));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/watch?v=" + code));
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException ex)
        {
            startActivity(webIntent);
        }
    }
}
