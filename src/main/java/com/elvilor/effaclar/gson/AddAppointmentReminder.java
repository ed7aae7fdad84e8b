/*
 * A Reminder that asks the user to enter their next dermatologist appointment. Its constructor and
 * its anonymous WallItem both use the ADD_APPOINTMENT_REMINDER view type id, and getMessage
 * returns a fixed French prompt in place of any deserialized message.
 */
package com.elvilor.effaclar.gson;

import com.elvilor.effaclar.wall.item.ViewType;
import com.elvilor.effaclar.wall.item.WallItem;

public class AddAppointmentReminder extends Reminder {

    public AddAppointmentReminder () {
        setCardType(ViewType.ADD_APPOINTMENT_REMINDER.getId());
    }

    @Override
    public WallItem getWallItemClass() {
        return new WallItem(this) {
            @Override
            public int getViewType() {
                return ViewType.ADD_APPOINTMENT_REMINDER.getId();
            }
        };
    }

    @Override
    public String getMessage() {
        return "Pense à renseigner ton prochain rdv avec le dermatologue, je pourrais ainsi t'aider à le préparer !";
    }
}
