package com.elvilor.effaclar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * Preference that picks a time of day in a dialog and persists it as a String "HH:mm", for
 * example "08:30". The summary shows the chosen time.
 */
public class TimePreference extends DialogPreference {

    /**
     * Used when the preference has neither a saved value nor an android:defaultValue.
     */
    private static final String FALLBACK_TIME = "00:00";

    private String time = FALLBACK_TIME;
    private TimePicker picker;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hour of a "HH:mm" string. A null or malformed string gives 0.
     */
    public static int getHour(String time) {
        return parsePart(time, 0);
    }

    /**
     * Minute of a "HH:mm" string. A null or malformed string gives 0.
     */
    public static int getMinute(String time) {
        return parsePart(time, 1);
    }

    private static int parsePart(String time, int index) {
        if (time == null) {
            return 0;
        }
        String[] parts = time.split(":");
        if (parts.length != 2) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String format(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        return picker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        picker.setCurrentHour(getHour(time));
        picker.setCurrentMinute(getMinute(time));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Takes a value still being typed in the picker's fields.
            picker.clearFocus();
            String newTime = format(picker.getCurrentHour(), picker.getCurrentMinute());
            if (callChangeListener(newTime)) {
                setTime(newTime);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        String initial = defaultValue instanceof String ? (String) defaultValue : FALLBACK_TIME;
        if (restorePersistedValue) {
            initial = getPersistedString(initial);
        }
        // Persisting the default lets readers of the shared preferences find a time before the
        // user has picked one.
        setTime(format(getHour(initial), getMinute(initial)));
    }

    private void setTime(String time) {
        this.time = time;
        persistString(time);
        setSummary(time);
    }
}
