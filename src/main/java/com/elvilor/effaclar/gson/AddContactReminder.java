/*
 * A Reminder that asks the user for their dermatologist's contact details. Its constructor and its
 * anonymous WallItem both use the ADD_CONTACT_REMINDER view type id, and getMessage returns a
 * fixed French question in place of any deserialized message.
 */
package com.elvilor.effaclar.gson;

import com.elvilor.effaclar.wall.item.ViewType;
import com.elvilor.effaclar.wall.item.WallItem;

public class AddContactReminder extends Reminder {

    public AddContactReminder () {
        setCardType(ViewType.ADD_CONTACT_REMINDER.getId());
    }

    @Override
    public WallItem getWallItemClass() {
        return new WallItem(this) {
            @Override
            public int getViewType() {
                return ViewType.ADD_CONTACT_REMINDER.getId();
            }
        };
    }

    @Override
    public String getMessage() {
        return "Je ne connais toujours pas ton dermatologue, as-tu ses coordonnées ?";
    }
}
