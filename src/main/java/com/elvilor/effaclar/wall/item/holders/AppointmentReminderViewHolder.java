/*
 * Shows an appointment reminder card with its weeks count filled in, and makes its icon switch to
 * the profile tab with a photo action.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.TabbedMainTabbedActivity;
import com.elvilor.effaclar.gson.AppointmentReminder;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.WallItem;

public class AppointmentReminderViewHolder extends BaseHolder {

    private final TextView textView;
    private final ImageView icon;

    public AppointmentReminderViewHolder(ViewGroup parent, View itemView, WallAdapter adapter) {
        super(parent, itemView, adapter);
        textView = (TextView) itemView.findViewById(R.id.text);
        icon = (ImageView) itemView.findViewById(R.id.icon);
    }

    @Override
    public void setItem(WallItem item) {
        // Only the card is cast, so any item whose card is an AppointmentReminder binds, whatever
        // its WallItem class.
        AppointmentReminder reminder = (AppointmentReminder) item.getCard();

        // Every "??" in the message becomes the number of weeks remaining, and at exactly 1 the
        // plural is made singular. A message "dans ?? semaines" gives "dans 1 semaine" for 1 and
        // "dans 3 semaines" for 3.
        String text = reminder.getMessage().replace("??", String.valueOf(reminder.getWeeksRemaining()));
        if (reminder.getWeeksRemaining() == 1) {
            text = text.replace("semaines", "semaine");
        }
        textView.setText(text);
        // Each bind replaces the previous listener. The listener assumes the view's context is a
        // TabbedMainTabbedActivity and throws ClassCastException otherwise.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TabbedMainTabbedActivity) v.getContext()).changeToProfileAndPerformAction("TAKE_PHOTO_ACTION");
            }
        });
    }
}
