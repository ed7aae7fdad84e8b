/*
 * Runs the onboarding diagnosis one step at a time. DiagnosisHelper produces each step's view,
 * this activity fades it into the scroll view, and the helper drives the avatar, arrow buttons,
 * progress bar and scrolling through the listener methods. If a profile already exists, the
 * activity forwards to the main screen and finishes without building any of this. The down arrow
 * advances, or after the last step saves the profile and restarts at the splash screen, and the up
 * arrow steps back. Returning from notification settings advances the flow, and returning from the
 * calendar shows the booked appointment date.
 */
package com.elvilor.effaclar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.elvilor.effaclar.LRPApplication;
import com.elvilor.effaclar.R;
import com.elvilor.effaclar.diagnosis.DiagnosisHelper;
import com.elvilor.effaclar.diagnosis.view.DiagnosisNameQuestion;
import com.elvilor.effaclar.diagnosis.view.DiagnosisNextVisitQuestion;
import com.elvilor.effaclar.model.dermatology.Appointment;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.utils.EventUtils;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;
import com.mstv.factorics.Factorics;

import java.util.Calendar;

import org.json.JSONObject;

public class DiagnosisActivity extends AppCompatActivity implements DiagnosisHelper.DiagnosisInteractionListener {

    @InjectView(R.id.avatar_toolbar)
    ImageView mAvatarToolbar;
    @InjectView(R.id.btn_up)
    ImageButton mBtnUp;
    @InjectView(R.id.btn_down)
    ImageButton mBtnDown;
    @InjectView(R.id.progressBar)
    ProgressBar mProgress;
    @InjectView(R.id.scrollView)
    ScrollView mScrollView;
    @InjectView(R.id.mainLayout)
    LinearLayout mMainLayout;

    /**
     * Stays null when a profile already exists, because onCreate then finishes before creating it.
     */
    private DiagnosisHelper mHelper;

    /**
     * The last view handed to showView, set as it is added and returned to the helper by
     * getCurrentView.
     */
    private View currentView;

    public static final int CALENDAR_PERMISSION = 101;

    public static Intent getIntent(Context context) {
        return new Intent(context, DiagnosisActivity.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CALENDAR_PERMISSION:
                // Calls showNextVisit whatever grantResults holds, so it runs after either a grant
                // or a denial.
                mHelper.showNextVisit(this);
                break;
            default:
                break;
        }
    }

    /**
     * A separate static flag from EBaseActivity's, since this class extends AppCompatActivity
     * directly, and it drives the same wake-up event.
     */
    public static boolean appWentToBackground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws unless the manifest names LRPApplication as the application class.
        LRPApplication app = (LRPApplication) getApplication();
        app.initialiseFactorics();

        if (Profile.getProfile(this) != null) {
            MainActivity.startActivity(this);
            // Finishing removes this screen, so pressing back from the main screen does not return
            // here.
            finish();
        } else {

            setContentView(R.layout.activity_diagnosis);

            // Must follow setContentView because it finds the fields in that layout, and
            // setupProgressBar relies on mProgress being bound.
            ButterKnife.inject(this);

            setupProgressBar();

            mHelper = new DiagnosisHelper(this);
            mHelper.setDiagnosisListener(this);

            // The layout width is zero until the first layout pass, so sizing and the first step
            // wait for it.
            ViewTreeObserver vto = mMainLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Steps are limited to 70% of the layout width, so a 1080 pixel wide layout
                    // gives 756.
                    int maxWidth = (int) (MAX_WIDTH_FACTOR * mMainLayout.getWidth());
                    mHelper.setMaxWidth(maxWidth);
                    // Removing the listener makes this run once, since otherwise every later
                    // layout pass would push another step.
                    mMainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    showNextStep();
                }
            });
        }
    }

    private static final float MAX_WIDTH_FACTOR = 0.7f;

    /**
     * Does nothing when the helper has no next view. For the name question it shows the keyboard
     * for the focused view, and for any other step it hides it. Focus is read at call time, while
     * switchViews may add the new view only after its fade-out.
     */
    private void showNextStep() {
        View v = mHelper.getNextView();
        if (v != null) {
            switchViews(v);
            if (v instanceof DiagnosisNameQuestion) {
                View tmpView = DiagnosisActivity.this.getCurrentFocus();
                if (tmpView != null) {
                    InputMethodManager imm = (InputMethodManager) DiagnosisActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(tmpView, 0);
                }
            } else {
                View tmpView = DiagnosisActivity.this.getCurrentFocus();
                if (tmpView != null) {
                    InputMethodManager imm = (InputMethodManager) DiagnosisActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(tmpView.getWindowToken(), 0);
                }
            }
        }
    }

    private void showPreviousStep() {
        View v = mHelper.getPreviousView();
        if (v != null) {
            switchViews(v);
        }
    }

    public void switchViews(final View v) {

        // A ScrollView takes only one direct child, so the old step fades out over 80 ms and is
        // removed before the new one is added.
        if (mScrollView.getChildCount() > 0) {
            final View view = mScrollView.getChildAt(0);

            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(80);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mScrollView.removeAllViews();
                    showView(v);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(fadeOut);

        } else {
            showView(v);
        }
    }

    private void showView(View view) {
        mScrollView.addView(currentView = view);
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Scrolling waits for the fade-in to end so the new step is seen from its top.
                scrollToTop();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fadeIn.setDuration(80);
        view.startAnimation(fadeIn);

    }

    private void setupProgressBar() {
        // Sets a determinate scale of 0 to 100 starting at 10, which setProgressBarValue then
        // moves.
        mProgress.setIndeterminate(false);
        mProgress.setMax(100);
        mProgress.setProgress(10);
    }

    @Override
    public void setUpButtonVisible(boolean visible) {
        mBtnUp.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUpButtonEnabled(boolean b) {
        mBtnUp.setEnabled(b);
    }

    @Override
    public void setDownButtonEnabled(boolean b) {
        mBtnDown.setEnabled(b);
        mBtnDown.setClickable(b);
    }

    @Override
    public void setProgressBarValue(final int progress) {
        // Posting runs the update on the UI thread, so the helper may call this from any thread.
        mProgress.post(new Runnable() {
            @Override
            public void run() {
                mProgress.setProgress(progress);
            }
        });
    }

    @OnClick(R.id.btn_down)
    public void onDownArrowClicked(View v) {
        fireOnDownArrowClicked();
    }

    private void fireOnDownArrowClicked() {
        animate();
        // After the last step the profile is saved and the app restarts at the splash screen
        // instead of showing another step.
        if (mHelper.haveNextStep()) {
            showNextStep();
        } else {
            mHelper.saveProfile();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from notification settings acts as a down-arrow press.
        if (requestCode == PreferencesActivity.NOTIFICATION_SETTINGS_RESULT) {
            fireOnDownArrowClicked();
        } else if (requestCode == EventUtils.CALENDAR_RESULT) {
            // Looks up the appointment id saved in preferences through the content resolver, and a
            // null result means no event was found for that id.
            Appointment appointment = EventUtils.getAppointmentFrom(getContentResolver(), SharedPreferencesUtils.getAppointmentId(this));
            if (appointment != null) {
                SharedPreferencesUtils.setAppointment(this, appointment.getId());
                Factorics.trackEvent(getBaseContext(), FactoricsTags.DIAG_PAGE_MERCI, new JSONObject());
                // The cast throws ClassCastException if the scroll view's child is any other step.
                DiagnosisNextVisitQuestion view = (DiagnosisNextVisitQuestion) mScrollView.getChildAt(0);
                Calendar ca = Calendar.getInstance();
                ca.setTime(appointment.fromDate);
                view.showDate(ca);
            } else {
                // On failure the stored id is dropped so a later lookup does not reuse it.
                SharedPreferencesUtils.removeAppointmentId(this);
                Toast.makeText(this, "Error creating appointment", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @OnClick(R.id.btn_up)
    public void onUpArrowClicked(View v) {
        showPreviousStep();
    }

    private void animate() {
    }

    @Override
    public void setAvatarToolbar(int avatarResId) {
        // 0 is not a valid resource id, so it serves as the signal to hide the avatar.
        if (avatarResId == 0) {
            mAvatarToolbar.setVisibility(View.GONE);
        } else {
            mAvatarToolbar.setImageResource(avatarResId);
            mAvatarToolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void scrollToBottom() {
        // Posted so the scroll runs after pending layout, when the new content's height is known.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void scrollToTop() {
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }

    @Override
    public View getCurrentView() {
        return currentView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        appWentToBackground = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appWentToBackground) {
            appWentToBackground = false;
            Factorics.trackEvent(this, FactoricsTags.APP_WAKES_UP, new JSONObject());
        }
    }
}
