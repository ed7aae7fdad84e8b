/*
 * Shows the user's saved dermatologist contact, kept in shared preferences as a contacts-provider
 * id, and offers dial, email and map actions built from its fields. When no contact is shown,
 * tapping the empty view or the address text opens the system insert-or-edit contact screen.
 * onActivityResult then reads the id of the chosen contact, loads it with ContactUtils, saves the
 * id, redraws the view and tells the parent through OnContactAdded. Both loading and picking need
 * contact permissions. When they are missing, the request code lets onRequestPermissionsResult
 * resume the right step. The contact field is the shared state that initialise draws.
 */
package com.elvilor.effaclar.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.model.dermatology.Contact;
import com.elvilor.effaclar.utils.ContactUtils;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.elvilor.effaclar.utils.PermissionUtils;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;
import com.mstv.factorics.Factorics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ContactFragment extends BaseFragment {
    /**
     * Request codes for the activities this fragment starts. onActivityResult only handles
     * CONTACT_PICKER_RESULT; results for the call, email and map codes fall through its switch.
     */
    private static final int CONTACT_PICKER_RESULT = 999;
    private static final int EMAIL_RESULT = 1000;
    private static final int CALL_RESULT = 1001;
    private static final int MAP_RESULT = 1002;
    public static final int CONTACT_PERMISSION_INIT = 101;
    public static final int CONTACT_PERMISSION_ADD = 102;
    /**
     * This extra is read by the contacts app, which then returns to this screen once the contact
     * is saved instead of staying open.
     */
    public static final String INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED = "finishActivityOnSaveCompleted";
    private View yesView;
    private View noView;
    private TextView addressDetails;
    private View blueLine;
    private View contactButtons;
    private View phoneButt;
    private View emailButt;
    private View mapButt;
    private Contact contact;
    /**
     * This is the parent fragment, set in onAttach and cleared in onDetach. It may be null, so
     * every call checks it.
     */
    private OnContactAdded listener;
    /**
     * noView and addressDetails share this listener, so tapping the details of the contact already
     * shown picks a replacement through the same permission check.
     */
    public View.OnClickListener chooseContactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PermissionUtils.hasPermissions(getActivity(), PermissionUtils.getContactPermissions())) {
                pickContact();
            } else {
                requestPermissions(PermissionUtils.getContactPermissions(), CONTACT_PERMISSION_ADD);
            }
        }
    };

    private void pickContact() {
        // With ACTION_INSERT_OR_EDIT and the contact item type, the user can choose an existing
        // contact or create a new one. The returned data URI points at that contact.
        Intent contactPickerIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        contactPickerIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        contactPickerIntent.putExtra(INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED, true);
        startActivityForResultChildFragmentFix(contactPickerIntent, CONTACT_PICKER_RESULT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the views are built. Null means no dermatologist was saved, and no
        // permission is needed in that case.
        String contactId = SharedPreferencesUtils.getDermatologistId(getActivity());
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        yesView = view.findViewById(R.id.yes_dermo);
        noView = view.findViewById(R.id.no_dermo);
        addressDetails = (TextView) view.findViewById(R.id.address_details);
        phoneButt = view.findViewById(R.id.phone_butt);
        emailButt = view.findViewById(R.id.email_butt);
        mapButt = view.findViewById(R.id.map_butt);
        blueLine = view.findViewById(R.id.views);
        noView.setOnClickListener(chooseContactListener);
        addressDetails.setOnClickListener(chooseContactListener);
        contactButtons = view.findViewById(R.id.contact_buttons);

        phoneButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Factorics.trackEvent(getContext(), FactoricsTags.TEL, new JSONObject());
                if (contact != null) {
                    if (contact.phoneNumber != null) {
                        try {
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call, so no call permission is needed.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.phoneNumber));
                            startActivityForResultChildFragmentFix(intent, CALL_RESULT);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "Aucune application disponible", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Aucun num\u00e9ro disponible pour " + contact.name, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        emailButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Factorics.trackEvent(getContext(), FactoricsTags.MAIL, new JSONObject());
                if (contact != null) {
                    if (contact.email != null) {
                        try {
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                            Uri data = Uri.parse("mailto:" + contact.email);
                            emailIntent.setData(data);
                            startActivityForResultChildFragmentFix(emailIntent, EMAIL_RESULT);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "Aucune application disponible", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Aucun email disponible pour " + contact.name, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        mapButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Factorics.trackEvent(getContext(), FactoricsTags.CARTE, new JSONObject());
                if (contact != null) {
                    if (contact.address != null) {
                        try {
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW);
                            // The geo:0,0?q= form asks a maps app to search for the text.
                            // URL-encoding keeps spaces and commas intact: an address of "12 rue
                            // X" becomes "12+rue+X".
                            Uri data = Uri.parse("geo:0,0?q=" + URLEncoder.encode(contact.address, "UTF-8"));
                            mapIntent.setData(data);
                            startActivityForResultChildFragmentFix(mapIntent, MAP_RESULT);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "Aucune application disponible", Toast.LENGTH_SHORT).show();
                        } catch (UnsupportedEncodingException e) {
                            Toast.makeText(getActivity(), "Error loading address", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Aucune adresse disponible pour " + contact.name, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // With an id and permission already granted, the contact is loaded and drawn at once.
        // Otherwise initialise waits for onRequestPermissionsResult.
        if (contactId != null) {
            if (PermissionUtils.hasPermissions(getActivity(), PermissionUtils.getContactPermissions())) {
                contact = ContactUtils.getContactFromId(getActivity(), contactId);
                initialise();
            } else {
                requestPermissions(PermissionUtils.getContactPermissions(), CONTACT_PERMISSION_INIT);
            }
        } else {
            initialise();
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CONTACT_PERMISSION_INIT:
            case CONTACT_PERMISSION_ADD: {
                // An empty result array, as after an interrupted request, counts as denied. On
                // denial during INIT, contact is still null, so initialise shows the empty state.
                for (int i = 0; i < Math.max(permissions.length, 1); i++) {
                    if (grantResults.length == 0 || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (requestCode == CONTACT_PERMISSION_INIT) {
                            initialise();
                        }
                        return;
                    }
                }
                // For CONTACT_PERMISSION_ADD, the else branch continues the pick that
                // chooseContactListener started.
                if (requestCode == CONTACT_PERMISSION_INIT) {
                    contact = ContactUtils.getContactFromId(getActivity(), SharedPreferencesUtils.getDermatologistId(getActivity()));
                    initialise();
                } else pickContact();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * This needs the views from onCreateView. Setting contactButtons to INVISIBLE rather than GONE
     * keeps their space in the layout while they are hidden.
     */
    public void initialise() {
        if (contact == null) {
            yesView.setVisibility(View.GONE);
            noView.setVisibility(View.VISIBLE);
            contactButtons.setVisibility(View.INVISIBLE);
        } else {
            setupViewWithContact(contact);
        }
    }

    private void setupViewWithContact(Contact contact) {

        // The text is the name, a newline, then the address, or nothing after the newline when
        // there is no address.
        SpannableString spannableString = new SpannableString(contact.name + "\n" + (contact.address == null ? "" : contact.address));
        // The first span covers the name and the newline. The second starts at the newline and
        // runs to the end. With a 6-character name and a 10-character address (length 17), the
        // spans cover 0 to 7 and 6 to 17.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#65bfed")), 0, contact.name.length() + 1, 0);
        if (contact.address != null) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#17d7be")), contact.name.length(), spannableString.length(), 0);
        }
        addressDetails.setText(spannableString);
        noView.setVisibility(View.GONE);
        yesView.setVisibility(View.VISIBLE);
        blueLine.setVisibility(View.VISIBLE);
        contactButtons.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CONTACT_PICKER_RESULT:
                // A cancelled or failed pick skips loading, but the keyboard is still hidden
                // below.
                if (resultCode == Activity.RESULT_OK) {
                    // retrieve contact data
                    Uri contactData = data.getData();
                    // A null projection returns every column, and _ID is then found by name with
                    // getColumnIndexOrThrow.
                    Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        contact = ContactUtils.getContactFromId(getActivity(), id);
                        // The id is saved only if ContactUtils resolved the contact. If it did
                        // not, the contact field is now null and initialise shows the empty view.
                        if (contact != null) {
                            SharedPreferencesUtils.setDermatologist(getActivity(), id);
                        }
                    }
                    c.close();
                    initialise();
                    // The parent is told after every successful pick, even if the contact could
                    // not be loaded.
                    if (listener != null) listener.onContactAdded();
                }
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);

                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView()
                                    .getApplicationWindowToken(),
                            0);
                }
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                break;

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any parent fragment must implement OnContactAdded, or this cast throws
        // ClassCastException. Without a parent, the cast leaves listener null.
        listener = (OnContactAdded) getParentFragment();
    }

    public interface OnContactAdded {
        public void onContactAdded();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops callbacks to a parent this fragment has left.
        listener = null;
    }
}
