/*
 * Shows the progress_spinner layout as the content of a plain Dialog with the given theme, added
 * at full width and wrap-content height.
 */
package com.veldetro.myq.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.veldetro.myq.veldetro.R;

public class ProgressSpinnerDialog extends Dialog {

    public ProgressSpinnerDialog(Context context, int theme) {
        super(context, theme);
        // Inflated without a parent, so the layout params passed to addContentView below set its
        // size.
        View view = getLayoutInflater().inflate(R.layout.progress_spinner, (ViewGroup) null);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addContentView(view, params);
    }


}
