/*
 * Base fragment whose click handlers, back-press hook and populate method do nothing until a
 * subclass overrides them; onBackPressed returns false by default.
 */
package com.elvilor.effaclar.fragment.home;

import android.support.v4.app.Fragment;
import android.view.View;

public class MainFragment extends Fragment {

    public void onBinClicked(View view){}
    public void onABClose(View view){}
    public void okPressed(View view) {}
    public void addHalfDay(View v) {}
    public boolean onBackPressed(){return false;}
    public void populate() {}

}
