/*
 * Base fragment whose view holds a frame for a subclass's own layout and a bar with left and right
 * buttons. onCreateView inflates the shared layout and caches these views, so addCustomLayout and
 * the button setters work only after it has run. Both buttons report clicks to the fragment itself
 * as their click listener.
 */
package com.veldetro.myq.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;

/** Contains a simple text header, and a two button bar. */
public class BaseHeaderFragment extends SetupBaseFragment
{
    protected Button    leftButton;
    protected Button    rightButton;
    protected View      buttonBar;
    /**
     * Root of the layout added by addCustomLayout; it stays null until then, and subclasses look
     * up their views in it.
     */
    protected View      customView;
    private FrameLayout headerFrame;

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_base_header, container, false);

        headerFrame = view.findViewById(R.id.fragment_base_header_frame);

        leftButton = view.findViewById(R.id.button_left);
        rightButton = view.findViewById(R.id.button_right);
        buttonBar = view.findViewById(R.id.button_bar);

        return view;
    }

    protected void setButtons(int leftButtonCaption, int rightButtonCaption)
    {
        buttonBar.setVisibility(View.VISIBLE);

        // With both captions non-zero, both buttons get text and the click listener. With only
        // one, that caption goes on the right button and the left is hidden, so a left caption
        // with zero on the right shows a lone right button. With both zero, only the bar is made
        // visible.
        if(leftButtonCaption != 0 && rightButtonCaption != 0)
        {
            leftButton.setText(leftButtonCaption);
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            rightButton.setText(rightButtonCaption);
        }
        else if(leftButtonCaption != 0)
        {
            showRightButtonOnly(leftButtonCaption);
        }
        else if(rightButtonCaption != 0)
        {
            showRightButtonOnly(rightButtonCaption);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    protected void addCustomLayout(int layout)
    {
        if(getActivity() != null)
        {
            // Inflated with headerFrame as parent for layout params but not attached, then added
            // once; nothing happens while the fragment has no activity.
            customView = getActivity().getLayoutInflater().inflate(layout, headerFrame, false);
            headerFrame.addView(customView);
        }
    }

    /**
     * Configures the button bar to only show the right button with the supplied caption.
     *
     * @param rightButtonCaption The caption for the button and the resource ID of the button's text.
     */
    protected void showRightButtonOnly(int rightButtonCaption)
    {
        buttonBar.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.GONE);

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(rightButtonCaption);
        rightButton.setOnClickListener(this);
    }
}
