package com.elvilor.effaclar.fragment.selfie;

import com.elvilor.effaclar.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import jack.easycamera.CameraFragment;

/**
 * The app's camera screen, opened over the selfie and profile tabs. The callers give it the
 * "morph" folder and a listener; each photo is saved there under a name holding the day as
 * yyyyMMdd, which is how the progress strip groups photos by day (ProgressNewFragment).
 */
public class SelfieCameraFragment extends CameraFragment {

    public SelfieCameraFragment() {
    }

    /**
     * For example "selfie_20240315_083012_457_0.jpg". The day is formatted the way
     * ProgressNewFragment formats the day it looks for; the time, with milliseconds, keeps two
     * photos of the same day apart, and no other run of eight digits appears in the name.
     */
    @Override
    protected String getPhotoFileName(int id) {
        Date now = new Date();
        // The app's today (DateUtils), which the strip's days are counted up to.
        String day = new SimpleDateFormat("yyyyMMdd").format(DateUtils.getToday());
        String time = new SimpleDateFormat("HHmmss_SSS").format(now);
        return "selfie_" + day + "_" + time + "_" + id + ".jpg";
    }
}
