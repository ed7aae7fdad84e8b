package com.elvilor.effaclar.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app on Robolectric as a phone would: the manifest's Application, then the launcher
 * activity, then each activity the app starts. Every screen's visible text is printed and its
 * picture saved under target/screens. The arguments are what the user does, in order:
 * {@code click:<id name>}, {@code type:<id name>=<text>}, {@code back}, {@code ok} (a dialog's positive
 * button), {@code grant} (the permissions last asked for), {@code wait:<ms>}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    private ActivityController<? extends Activity> current;
    private int screens;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The test below runs in Robolectric's own class loader: the actions reach it as a property.
        System.setProperty("phone.actions", String.join("\n", args));
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The host's part: what a device without Google Play answers, the phone's contacts and
     * calendar, and the videos' frames.
     */
    public static void prepareHost() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(DeviceProvider.class, CalendarContract.AUTHORITY);
        Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(70, 130, 180));
        for (Field field : R.raw.class.getFields()) {
            if (field.getName().startsWith("video_")) {
                Uri uri = Uri.parse("android.resource://" + application.getPackageName() + "/raw/" + field.getName());
                ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(application, uri), 10 * 1000000L, frame);
            }
        }
    }

    /**
     * Lets the app's background work and posted messages run, as a phone would between taps: the
     * clock moves on by about {@code millis}, and longer while an AsyncTask is still running.
     */
    public static void settle(long millis) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 20 || (i < 1000 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis / 20 + 1));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        prepareHost();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        current = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        followStarts();
        show();
        for (String action : System.getProperty("phone.actions", "").split("\n")) {
            if (action.isEmpty()) {
                continue;
            }
            System.out.println("> " + action);
            Activity activity = current.get();
            if (action.equals("back")) {
                activity.onBackPressed();
            } else if (action.startsWith("click:")) {
                View view = view(activity, action.substring(6));
                // A finger reaches only what is on screen and enabled.
                if (!view.isShown() || !view.isEnabled()) {
                    throw new IllegalStateException(action.substring(6) + " is "
                            + (view.isShown() ? "disabled" : "not shown") + " on " + activity.getClass().getSimpleName());
                }
                view.performClick();
            } else if (action.startsWith("type:")) {
                String[] parts = action.substring(5).split("=", 2);
                ((EditText) view(activity, parts[0])).setText(parts[1]);
            } else if (action.equals("ok")) {
                ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                        .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (action.equals("grant")) {
                grant(activity);
            } else if (action.startsWith("wait:")) {
                settle(Long.parseLong(action.substring(5)));
            }
            followStarts();
            show();
        }
    }

    /** The user allows what the activity last asked for; the system answers it. */
    public static void grant(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        answer(activity, new int[request.requestedPermissions.length]);
    }

    /** The system answers the activity's last request with these results, which ends the request. */
    public static void answer(Activity activity, int[] results) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        org.robolectric.util.ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle(500);
    }

    private static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.getWindow().getDecorView().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    /** Builds each activity the current one started, as the system would. */
    private void followStarts() throws Exception {
        settle(3000);
        Intent next;
        while ((next = shadowOf(current.get()).getNextStartedActivity()) != null
                || (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("[started outside the app: " + next + "]");
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            current = Robolectric.buildActivity(type, next).setup();
            settle(3000);
        }
    }

    private void show() throws Exception {
        Activity activity = current.get();
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        printText(root);
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[picture: " + file + "]");
    }

    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ViewGroup) {
            // A device's next frame drops the views whose exit animation has ended; draw as it would.
            ((ViewGroup) view).clearDisappearingChildren();
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
