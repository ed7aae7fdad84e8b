/*
 * Binds a reminder card. The card's message fills the row text, and a tap on the row opens the
 * profile tab with an action string chosen by the reminder's subtype.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.TabbedMainTabbedActivity;
import com.elvilor.effaclar.gson.AddAppointmentReminder;
import com.elvilor.effaclar.gson.AddContactReminder;
import com.elvilor.effaclar.gson.Reminder;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.WallItem;

/**
 * Holder for reminder cards.
 */
public class ReminderViewHolder extends BaseHolder {

  private final TextView textView;

  public ReminderViewHolder(ViewGroup parent, View itemView, WallAdapter adapter) {
    super(parent, itemView, adapter);

    textView = (TextView) itemView.findViewById(R.id.text);
  }

  @Override
  public void setItem(WallItem item) {
    // The cast requires the wall item to carry a Reminder; any other card type throws
    // ClassCastException here.
    final Reminder reminder = (Reminder) item.getCard();
    textView.setText(reminder.getMessage());

    // Only the contact and appointment reminder subtypes get a click listener in this method, and
    // each passes its own action string to the activity.
    if (reminder instanceof AddContactReminder) {
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((TabbedMainTabbedActivity) v.getContext()).changeToProfileAndPerformAction(
              "ADD_CONTACT_ACTION");
        }
      });
    } else if (reminder instanceof AddAppointmentReminder) {
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((TabbedMainTabbedActivity) v.getContext()).changeToProfileAndPerformAction(
              "ADD_CALENDAR_ENTRY_ACTION");
        }
      });
    }
  }
}
