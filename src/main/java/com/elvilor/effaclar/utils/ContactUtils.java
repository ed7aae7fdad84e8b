/*
 * Builds a Contact for a contacts-provider contact id. It queries the raw contacts for the name,
 * then the postal, phone and email data tables for one value each. It returns null when no raw
 * contact carries that id.
 */
package com.elvilor.effaclar.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.elvilor.effaclar.model.dermatology.Contact;

public class ContactUtils {

    public static Contact getContactFromId(Context context, String id) {
        Contact contact = new Contact(id);
        Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null,
                ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{id},null);
        // Only the first raw contact's primary display name is used. The cursor is closed at once
        // and the variable is reused for the later queries.
        if (cursor.moveToFirst()) {
            contact.name = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));
            cursor.close();

            Cursor addressCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?", new String[]{id},
                    null);
            Cursor phoneNumberCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, null, null, null);

            // Each lookup keeps just the first row, so a contact with several addresses, numbers
            // or emails gets whichever the provider returns first. A table with no row leaves that
            // field as the Contact constructor set it.
            if (addressCursor.moveToFirst()) {
                contact.address = addressCursor.getString(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
            }
            addressCursor.close();

            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id},
                    null);
            if (cursor.moveToFirst()) {
                contact.phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            cursor.close();

            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id},
                    null);
            if (cursor.moveToFirst()) {
                contact.email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
            }
            cursor.close();

            phoneNumberCursor.close();
        }
        else {
            cursor.close();
            // Null tells callers the id matched no raw contact.
            contact = null;
        }
        return contact;
    }

}
