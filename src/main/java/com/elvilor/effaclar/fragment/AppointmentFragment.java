/*
 * Shows the user's dermatologist appointment, kept in shared preferences as the id of a calendar
 * event, and lets the user add one or open it in the calendar app. onCreateView reads the stored
 * id and picks a view. With no appointment it shows the empty view. Otherwise it loads the event,
 * or first asks for calendar permissions, and onRequestPermissionsResult then picks up the same
 * step by its request code. The appointment field is the shared state: it is set by loading, by
 * adding, and by reloading when the calendar app returns in onActivityResult. isYesView records
 * which view is showing, so clickMethod can click that view for the host.
 */
package com.elvilor.effaclar.fragment;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.model.dermatology.Appointment;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.EventUtils;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.elvilor.effaclar.utils.PermissionUtils;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;
import com.mstv.factorics.Factorics;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AppointmentFragment  extends BaseFragment{
    private View yesView;
    private View noView;
    private TextView appDate;
    private View noAppAddButton;
    /**
     * Null means no appointment has been loaded, or the stored event no longer resolves through
     * EventUtils.
     */
    private Appointment appointment;
    /**
     * These request codes tell onRequestPermissionsResult which step to resume once calendar
     * access is granted: adding, opening, or loading for display.
     */
    public static final int CALENDAR_PERMISSION_NEW = 101;
    public static final int CALENDAR_PERMISSION_EDIT = 102;
    public static final int CALENDAR_PERMISSION_VIEW = 103;
    private boolean isYesView=false;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CALENDAR_PERMISSION_NEW:
            case CALENDAR_PERMISSION_EDIT:
            case CALENDAR_PERMISSION_VIEW: {
                // grantResults runs parallel to permissions. Any denial, or an empty result array
                // as after an interrupted request, stops here; for VIEW the screen is still set up
                // with the current appointment, normally none, so the no-appointment view shows.
                for (int i = 0; i < Math.max(permissions.length, 1); i++) {
                    if (grantResults.length == 0 || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if(requestCode == CALENDAR_PERMISSION_VIEW){
                            initialiseFromCalendar();
                        }
                        return;
                    }
                }
                // Only reached when every requested permission was granted, so each branch below
                // can use the calendar provider.
                if(requestCode==CALENDAR_PERMISSION_NEW){
                    addCalendarEntry();
                }else if(requestCode == CALENDAR_PERMISSION_EDIT) {
                    editCalendarEntry();
                }else if(requestCode == CALENDAR_PERMISSION_VIEW){
                    // Reads the id from shared preferences again instead of keeping it from
                    // onCreateView, so the lookup uses whatever id is stored when the grant
                    // arrives.
                    appointment = EventUtils.getAppointmentFrom(getActivity().getContentResolver(),SharedPreferencesUtils.getAppointmentId(getActivity()));
                    initialiseFromCalendar();
                }
            }
        }
    }

    /**
     * Needs a non-null appointment; both callers only get here after checking it. The result comes
     * back as EventUtils.CALENDAR_RESULT in onActivityResult.
     */
    private void editCalendarEntry() {
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, appointment.getId()));
        startActivityForResultChildFragmentFix(intent, EventUtils.CALENDAR_RESULT);
    }

    /**
     * The appointment field takes whatever EventUtils.startAddEventForResult returns. If a
     * CALENDAR_RESULT arrives later, onActivityResult reloads the event by this appointment's id.
     */
    private void addCalendarEntry() {
        appointment = EventUtils.startAddEventForResult(getActivity(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appointment,container,false);
        yesView = view.findViewById(R.id.yes_dermo);
        noView = view.findViewById(R.id.no_dermo);
        appDate = (TextView)view.findViewById(R.id.appointment_dates);
        noAppAddButton = view.findViewById(R.id.add_appointment_small);
        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is tracked before the permission check, so it is counted
                // even when the user then denies access.
                Factorics.trackEvent(getContext(),FactoricsTags.AJOUTER_DERMATOLOGUE,new JSONObject());
                if (PermissionUtils.hasPermissions(getActivity(), PermissionUtils.getCalendarPermissions())) {
                    addCalendarEntry();
                }else {
                    // The add continues in onRequestPermissionsResult under
                    // CALENDAR_PERMISSION_NEW, and only if every permission was granted.
                    requestPermissions(PermissionUtils.getCalendarPermissions(), CALENDAR_PERMISSION_NEW);
                }
            }
        });
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Factorics.trackEvent(getContext(),FactoricsTags.AJOUTER_RENDEZVOUS,new JSONObject());
                // With no appointment loaded the tap is still tracked, but nothing opens.
                if (appointment != null) {
                    if (PermissionUtils.hasPermissions(getActivity(), PermissionUtils.getCalendarPermissions())) {
                        editCalendarEntry();
                    } else {
                        requestPermissions(PermissionUtils.getCalendarPermissions(), CALENDAR_PERMISSION_EDIT);
                    }
                }
            }
        });
        // A negative stored id means no appointment was saved, so the empty view is shown without
        // asking for calendar permission.
        if(SharedPreferencesUtils.getAppointmentId(getActivity())<0){
            setupNoAppointment();
        }else {
            if (PermissionUtils.hasPermissions(getActivity(), PermissionUtils.getCalendarPermissions())) {
                appointment = EventUtils.getAppointmentFrom(getActivity().getContentResolver(),SharedPreferencesUtils.getAppointmentId(getActivity()));
                initialiseFromCalendar();
            } else {
                // Until the result comes in, neither visibility has been set here, so both views
                // keep the visibility given in the layout.
                requestPermissions(PermissionUtils.getCalendarPermissions(), CALENDAR_PERMISSION_VIEW);
            }
        }
        return view;
    }

    private void initialiseFromCalendar(){
        if (appointment != null) {
            setupViewWithAppointment(appointment);
        }else {
            setupNoAppointment();
        }
        // clickMethod targets the view shown: yesView only when an appointment was loaded.
        isYesView = appointment != null;
    }

    /**
     * This does the same as a user tap on the view showing now, including its analytics event and
     * permission handling.
     */
    public void clickMethod() {
        if(isYesView) {
            yesView.performClick();
        }else {
            noView.performClick();
        }
    }


    private void setupNoAppointment() {
        noView.setVisibility(View.VISIBLE);
        yesView.setVisibility(View.GONE);
    }

    private void setupViewWithAppointment(Appointment appointment) {
        noView.setVisibility(View.GONE);
        yesView.setVisibility(View.VISIBLE);
        // Resetting the text to the raw template on every call means the placeholders ?0 to ?4 are
        // always replaced in a fresh copy, never in an earlier result.
        appDate.setText(getString(R.string.app_date_template));
        int days = (int) TimeUnit.DAYS.convert(appointment.fromDate.getTime()  - DateUtils.getToday().getTime(), TimeUnit.MILLISECONDS);
        String template = appDate.getText().toString();
        // Calendar.getInstance uses the device's default time zone, so the day and hours shown are
        // local times.
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTime(appointment.fromDate);
        Calendar toCal = Calendar.getInstance();
        toCal.setTime(appointment.toDate);
        // The weekday array is indexed to match the Calendar.DAY_OF_WEEK constants (Sunday is 1),
        // so no offset is needed. For a Tuesday this gives "mardi".
        String dayName = new DateFormatSymbols(Locale.FRENCH).getWeekdays()[fromCal.get(Calendar.DAY_OF_WEEK)].toLowerCase();
        // The month names are zero-based, like Calendar.MONTH, so March (2) gives "mars".
        String month =new DateFormatSymbols(Locale.FRENCH).getMonths()[fromCal.get(Calendar.MONTH)].toLowerCase();
        template= template.replace("?0",dayName);
        template= template.replace("?1",String.valueOf(fromCal.get(Calendar.DAY_OF_MONTH))).replace("?2",month);
        String minute = String.valueOf(fromCal.get(Calendar.MINUTE));
        // Only minutes are padded, so 5 becomes "05". Hours are not padded, so a start at 9:05
        // shows as "9:05".
        if(minute.length()==1){
            minute="0"+minute;
        }
        String toMinute = String.valueOf(toCal.get(Calendar.MINUTE));
        if(toMinute.length()==1){
            toMinute="0"+toMinute;
        }
        // Worked example: an event on Tuesday 5 March from 9:05 to 9:30 gives ?0 "mardi", ?1 "5",
        // ?2 "mars", ?3 "9:05" and ?4 "9:30".
        template= template.replace("?3",""+fromCal.get(Calendar.HOUR_OF_DAY)+":"+minute);
        template= template.replace("?4", "" + toCal.get(Calendar.HOUR_OF_DAY) + ":" + toMinute);
        appDate.setText(template);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // It matches editCalendarEntry. The event is reloaded by id because it may have been
            // changed or deleted in the calendar app. A null result switches to the no-appointment
            // view.
            case EventUtils.CALENDAR_RESULT:
                // appointment must still be set when this result arrives, because its id is the
                // only key used to find the event again.
                appointment = EventUtils.getAppointmentFrom(getActivity().
                        getContentResolver(), appointment.getId());
                if(appointment!=null){
                    // Writes the id back so the next onCreateView loads this same event.
                    SharedPreferencesUtils.setAppointment(getActivity(),appointment.getId());
                    setupViewWithAppointment(appointment);
                }else{
                    setupNoAppointment();
                }
                isYesView = appointment != null;
                // Hides any soft keyboard still open when the user returns from the calendar app.
                // The input mode set below keeps it hidden when the window regains focus.
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);

                if(inputManager!=null){
                    inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView()
                                    .getApplicationWindowToken(),
                            0);
                }
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                break;

        }
    }
}
