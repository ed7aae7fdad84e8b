// Stand-in for the jack.easycamera library, which no registry serves: a support Fragment showing a
// plain viewfinder and a shutter button. There is no camera device behind it: each press of the
// shutter takes a frame of one solid colour, saves it as a JPEG file in the folder given to
// setupPhotoTaking, then tells the listener (onPhotoTaken, and onFinished after the requested count).
// Only the members the app calls are here, written from the app's callers.
package jack.easycamera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraFragment extends Fragment {

    private static final String TAG = "CameraFragment";

    /** Frame size used when the view has not been laid out yet. */
    private static final int DEFAULT_FRAME_WIDTH = 480;
    private static final int DEFAULT_FRAME_HEIGHT = 640;

    /** Colours of the successive frames, so that two photos in a row differ. */
    private static final int[] FRAME_COLOURS = {
            0xFFE8B89A, 0xFFD9A384, 0xFFF0C8A8, 0xFFC98F70, 0xFFE0AE90
    };

    /**
     * Told about each photo saved and, once the requested number of photos is reached, that the
     * session is over.
     */
    public interface CameraListener {
        /** A photo was saved; id is its index in this session, from 0. */
        void onPhotoTaken(int id, Bitmap bitmap);

        /** The number of photos asked for in setupPhotoTaking has been taken. */
        void onFinished();
    }

    public CameraListener listener;

    private File photoDir;
    private int photoCount = 1;
    private int photosTaken;
    private View viewfinder;

    /**
     * Where the photos go and how many to take before onFinished. Call it before the fragment is
     * shown.
     */
    public void setupPhotoTaking(File dir, int count) {
        this.photoDir = dir;
        this.photoCount = Math.max(1, count);
        this.photosTaken = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        // The screen is opaque to touches, so nothing below it reacts while it is shown.
        root.setClickable(true);

        viewfinder = new View(inflater.getContext());
        viewfinder.setBackgroundColor(0xFF37474F);
        root.addView(viewfinder, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView notice = new TextView(inflater.getContext());
        notice.setText("Aperçu de l'appareil photo");
        notice.setTextColor(Color.WHITE);
        notice.setGravity(Gravity.CENTER);
        root.addView(notice, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        Button shutter = new Button(inflater.getContext());
        shutter.setText("Prendre la photo");
        // Its id, camera_shutter, is declared in the app's res/values/ids.xml, as a library's own
        // resources would be merged into the app's.
        shutter.setId(inflater.getContext().getResources().getIdentifier("camera_shutter", "id",
                inflater.getContext().getPackageName()));
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        FrameLayout.LayoutParams shutterParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        shutterParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                inflater.getContext().getResources().getDisplayMetrics());
        root.addView(shutter, shutterParams);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewfinder = null;
    }

    /**
     * The shutter: takes a frame, saves it in the photo folder, and tells the listener. Does
     * nothing once the requested number of photos has been taken.
     */
    public void takePhoto() {
        if (photosTaken >= photoCount) {
            return;
        }
        int id = photosTaken;
        Bitmap frame = captureFrame();
        savePhoto(frame, new File(photoDir, getPhotoFileName(id)));
        photosTaken++;
        listener.onPhotoTaken(id, frame);
        if (photosTaken >= photoCount) {
            listener.onFinished();
        }
    }

    /**
     * The name of the file photo number id is saved under, inside the photo folder. Subclasses
     * choose their own names.
     */
    protected String getPhotoFileName(int id) {
        return "photo_" + System.currentTimeMillis() + "_" + id + ".jpg";
    }

    /** A frame the size of the viewfinder, in one colour. */
    private Bitmap captureFrame() {
        int width = viewfinder != null && viewfinder.getWidth() > 0 ? viewfinder.getWidth() : DEFAULT_FRAME_WIDTH;
        int height = viewfinder != null && viewfinder.getHeight() > 0 ? viewfinder.getHeight() : DEFAULT_FRAME_HEIGHT;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_COLOURS[photoDir.listFiles().length % FRAME_COLOURS.length]);
        return frame;
    }

    private void savePhoto(Bitmap frame, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.w(TAG, "Cannot save " + file, e);
        }
    }
}
