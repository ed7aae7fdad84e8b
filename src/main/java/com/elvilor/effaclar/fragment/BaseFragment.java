package com.elvilor.effaclar.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

/**
 * showUpButton requires the host activity to be an ActionBarActivity with a support action bar, or
 * the cast fails.
 */
public abstract class BaseFragment extends Fragment {

    public void setTitle(int title) {
        getActivity().setTitle(title);
    }

    public void showUpButton(boolean show) {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(show);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(show);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(show);
    }

    /**
     * Starts the activity from the hosting activity. When the parent fragment is a
     * ParentFragmentInterface, this fragment's id is handed to it first so the parent
     * can route the result back to this child.
     */
    public void startActivityForResultChildFragmentFix(Intent intent, int requestCode) {
        if (getParentFragment() instanceof ParentFragmentInterface) {
            ParentFragmentInterface parent = (ParentFragmentInterface) getParentFragment();
            parent.setChildFragmentId(getId());
        }

        // Started from the activity rather than the fragment, so the activity's onActivityResult
        // receives this requestCode.
        getActivity().startActivityForResult(intent, requestCode);
    }


}
