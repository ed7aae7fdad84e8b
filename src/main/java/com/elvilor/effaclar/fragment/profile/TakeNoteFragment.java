/*
 * Edits the note of one half-day in the shared history through a single text field. populateNote
 * picks the half-day and loads its note, saveNote writes the field back, and deleteNote clears the
 * note. Both saveNote and deleteNote then store the whole half-day list through
 * SharedPreferencesUtils. A negative index stands for the newest even-indexed half-day, which is
 * the first half of the latest day.
 */
package com.elvilor.effaclar.fragment.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.fragment.BaseFragment;
import com.elvilor.effaclar.gson.HalfDay;
import com.elvilor.effaclar.gson.UserHistorySingleton;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;

public class TakeNoteFragment extends BaseFragment {

    private EditText editNoteText;
    /**
     * A negative value means the latest day. populateNote sets it, and deleteNote replaces a
     * negative value with the index it resolves to.
     */
    private int halfDayNo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.take_note, container, false);
        editNoteText = v.findViewById(R.id.note_edit_text);
        return v;
    }

    public void populateNote(int halfDayNo) {
        this.halfDayNo = halfDayNo;

        HalfDay halfDay;
        // With 7 half-days, lastIndex is 6 (even) and is kept; with 8 it is 7 (odd) and becomes 6.
        // With an empty history lastIndex is -1, and -1 % 2 is -1 in Java, so there is no
        // decrement and get is called with -1.
        if (halfDayNo < 0) {
            int lastIndex = UserHistorySingleton.getInstance().getHalfDays().size() - 1;
            if (lastIndex % 2 == 1) {
                lastIndex--;
            }
            halfDay = UserHistorySingleton.getInstance().getHalfDays().get(lastIndex);
        } else {
            halfDay = UserHistorySingleton.getInstance().getHalfDays().get(halfDayNo);
        }
        editNoteText.setText(halfDay.getNote());
    }

    /**
     * Uses the index stored by populateNote, so that must be called first.
     */
    public HalfDay saveNote() {
        HalfDay halfDay;

        if (halfDayNo < 0) {
            int lastIndex = UserHistorySingleton.getInstance().getHalfDays().size() - 1;
            if (lastIndex % 2 == 1) {
                lastIndex--;
            }
            halfDay = UserHistorySingleton.getInstance().getHalfDays().get(lastIndex);
        } else {
            halfDay = UserHistorySingleton.getInstance().getHalfDays().get(halfDayNo);
        }
        // The note is set on the HalfDay object held by the singleton, so other readers of the
        // history see it before it is stored.
        halfDay.setNote(editNoteText.getText().toString());
        SharedPreferencesUtils.saveUserRoutineHistory(getActivity(), UserHistorySingleton.getInstance().getHalfDays());
        return halfDay;
    }

    public int deleteNote() {
        HalfDay halfDay;

        if (halfDayNo < 0) {
            int lastIndex = UserHistorySingleton.getInstance().getHalfDays().size() - 1;
            if (lastIndex % 2 == 1) {
                lastIndex--;
            }
            // Stores the resolved index so the return value names the half-day that was cleared,
            // and later calls reuse that index instead of the latest day.
            halfDayNo = lastIndex;
            halfDay = UserHistorySingleton.getInstance().getHalfDays().get(lastIndex);
        } else {
            halfDay = UserHistorySingleton.getInstance().getHalfDays().get(halfDayNo);
        }
        halfDay.setNote(null);
        SharedPreferencesUtils.saveUserRoutineHistory(getActivity(), UserHistorySingleton.getInstance().getHalfDays());
        return halfDayNo;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Removes focus from the note field once the host activity exists, so the field does not
        // start out focused.
        editNoteText.clearFocus();
    }
}
