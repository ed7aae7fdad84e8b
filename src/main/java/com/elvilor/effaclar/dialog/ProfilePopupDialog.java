/*
 * Shows a layout as an untitled dialog that fills the window on a transparent background, and
 * dismisses it when the view with id close is clicked or when the root view gets any touch that no
 * child view consumed.
 */
package com.elvilor.effaclar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elvilor.effaclar.R;

public class ProfilePopupDialog extends Dialog {

    private final View closeButt;
    public ProfilePopupDialog(Context context, int layoutId) {
        super(context);
        // Android only accepts window features that are requested before content is set, so this
        // call must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        // The layout passed in must contain a view with id close, because the constructor uses it
        // at once.
        closeButt = findViewById(R.id.close);
        closeButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        closeButt.getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dismisses on the first event of a touch, such as the finger going down, and
                // returns true to consume it.
                dismiss();
                return true;
            }
        });
    }
}
