/*
 * Shows a work-in-progress alert dialog with a single OK button and centres its message and title
 * text.
 */
package com.elvilor.effaclar.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.elvilor.effaclar.R;

public class PopupHelper {
    public static void showWorkInProgressHelper(Context context) {
        /* Build the dialog, show it, then center its message and title */
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.work_in_progress_message))
                .setTitle(context.getString(R.string.work_in_progress_title))
                .setPositiveButton("OK", null)
                .show();

        // findViewById finds these views only after show() has built the dialog's content.
        TextView messText = (TextView)dialog.findViewById(android.R.id.message);
        messText.setGravity(Gravity.CENTER);

        // The title view is looked up by its resource name in the android package. The lookup can
        // find no view, hence the null check.
        int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        TextView title = (TextView)dialog.findViewById(titleId);
        if (title != null) {
            title.setGravity(Gravity.CENTER);
        }
    }
}
