/*
 * Drives the home screen's selfie tab under Robolectric and checks the grid, the in-app camera,
 * edit-mode deletion and the morph player. Each test writes solid-colour JPEGs into the app's
 * external "morph" folder with photo(), opens the home through Steps.home(), then taps views and
 * lets the main looper run through Phone.settle before reading state back. shade() recovers a
 * colour from each displayed bitmap, so grid order and playback order can be compared with RED,
 * GREEN and BLUE. setUp runs Phone.prepareHost() before any activity is built, and the test and
 * the fragment share the morph folder on disk.
 */
package com.elvilor.effaclar;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvilor.effaclar.activity.TabbedMainTabbedActivity;
import com.elvilor.effaclar.fragment.home.SelfieFragment;
import com.elvilor.effaclar.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The selfie tab of the home: grid, camera (the stubs/ stand-in), edit and delete, morph. Photos
 * are solid red, green or blue frames named as the camera names them, so name order is shooting
 * order.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfieTabTest {

    /**
     * Shade codes returned by shade(). The tests name their photos so that RED sorts first, GREEN
     * second and BLUE third, so an expected array reads in name order.
     */
    private static final int RED = 0, GREEN = 1, BLUE = 2;

    private Application app;
    /**
     * The folder the fragment lists. Tests write photos here and count its files to check what the
     * camera added or the delete button removed.
     */
    private File morph;
    /**
     * Assigned afresh by each test, because some tests grant the camera permission before the home
     * is built.
     */
    private TabbedMainTabbedActivity home;

    @Before
    public void setUp() {
        Phone.prepareHost();
        app = RuntimeEnvironment.getApplication();
        // The same external "morph" directory the fragment reads, so a file written here shows in
        // the grid once the tab reloads.
        morph = app.getExternalFilesDir("morph");
    }

    /**
     * Clicks the i-th child of the tab strip. The tests use index 2 for the selfie tab, and go to
     * 1 and back to 2 to make the tab load the folder again. It settles for 1000 ms, twice as long
     * as tap().
     */
    private void tapTab(int i) {
        ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(i).performClick();
        Phone.settle(1000);
    }

    private void tap(View v) {
        v.performClick();
        Phone.settle(500);
    }

    /**
     * Looks the fragment up on every call instead of keeping it, since switching tabs can replace
     * it. Returns null when none is attached, and then page() throws a NullPointerException.
     */
    private SelfieFragment selfie() {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelfieFragment) return (SelfieFragment) f;
        }
        return null;
    }

    /**
     * Searches only the fragment's own view tree, so a null camera_shutter means the camera view
     * is not inside the fragment at that moment.
     */
    private View page(int id) {
        return selfie().getView().findViewById(id);
    }

    /**
     * In every test, child 0 is the add tile and the photos follow from index 1.
     */
    private RecyclerView grid() {
        return (RecyclerView) page(R.id.recycler);
    }

    /** A photo in the morph folder, as the camera saves one on the given day. */
    private File photo(String day, int shade) throws IOException {
        // The folder may not exist yet on a fresh install, so it is created before the first
        // write.
        morph.mkdirs();
        // Only the day string in the name varies, so sorting by name gives day order whatever
        // order the files are written in. Several tests write them out of order on purpose.
        File f = new File(morph, "selfie_" + day + "_090000_000_0.jpg");
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A solid fill makes every pixel the same colour. JPEG compression at quality 90 keeps the
        // dominant channel, and shade() depends on that.
        b.eraseColor(shade == RED ? Color.RED : shade == GREEN ? Color.GREEN : Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** RED, GREEN or BLUE: the strongest channel of the image shown, or -1 if none. */
    private static int shade(ImageView v) {
        // Returns -1 when the view holds no BitmapDrawable or the drawable has no bitmap. The
        // playback loop uses this to skip frames with nothing shown yet.
        if (!(v.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) v.getDrawable()).getBitmap() == null) return -1;
        // One pixel is enough because every frame is a single colour.
        int c = ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(1, 1);
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        // Ties fall through to the next comparison: (255,0,0) gives RED, (0,255,0) gives GREEN,
        // and any pixel whose red is not above both and whose green is not above blue gives BLUE.
        return r > g && r > b ? RED : g > b ? GREEN : BLUE;
    }

    private int[] gridShades() {
        // The length is the child count minus the add tile, so a grid holding only the add tile
        // yields an empty array.
        int[] shades = new int[grid().getChildCount() - 1];
        for (int i = 1; i < grid().getChildCount(); i++) {
            shades[i - 1] = shade((ImageView) grid().getChildAt(i).findViewById(R.id.image));
        }
        return shades;
    }

    /**
     * Both the tab strip and the action bar must be up. The camera and the player hide both, and
     * the tests check they come back afterwards.
     */
    private boolean barsShown() {
        return home.findViewById(R.id.tabs).getVisibility() == View.VISIBLE && home.getSupportActionBar().isShowing();
    }

    @Test
    public void gridShowsTheAddTileAndEveryPhotoOrTheEmptyMessageThatOpensTheCamera() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home = Steps.home().get();
        tap(home.findViewById(R.id.selfie));
        assertEquals(1, grid().getChildCount());
        assertEquals(View.VISIBLE, page(R.id.no_selfies).getVisibility());
        // The permission was granted before the home was built, so tapping the empty message opens
        // the camera directly, with no request.
        tap(page(R.id.no_selfies_text));
        assertNotNull(page(R.id.camera_shutter));
        home.onBackPressed();
        Phone.settle(500);

        // Photos taken elsewhere (the profile tab) show when the tab is selected again.
        photo("20240103", BLUE);
        photo("20240101", RED);
        photo("20240102", GREEN);
        // Leaving the tab and selecting it again is what makes the files written above appear.
        tapTab(1);
        tapTab(2);
        assertEquals(4, grid().getChildCount());
        // The files were written BLUE, RED, GREEN but are expected in name order.
        assertArrayEquals(new int[]{RED, GREEN, BLUE}, gridShades());
        assertEquals(View.INVISIBLE, page(R.id.no_selfies).getVisibility());
    }

    @Test
    public void addAsksTheCameraPermissionAndAppendsThePhotoTaken() throws IOException {
        photo("20240101", RED);
        home = Steps.home().get();
        tapTab(2);
        tap(grid().getChildAt(0));
        // With no grant in advance, tapping the add tile requests only CAMERA and opens nothing
        // until the request is answered.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertNull(page(R.id.camera_shutter));

        Phone.grant(home);
        assertFalse(barsShown());
        tap(page(R.id.camera_shutter));

        assertEquals(2, morph.list().length);
        assertEquals(3, grid().getChildCount());
        assertEquals(RED, gridShades()[0]);
        // The camera's frame has no known colour, so the test only checks that the appended tile
        // shows an image at index 1, after RED.
        assertTrue(gridShades()[1] != -1);
        assertNull(page(R.id.camera_shutter));
        assertTrue(barsShown());
    }

    @Test
    public void editWobblesThePhotosAndDeleteRemovesOneAndItsFile() throws IOException {
        File red = photo("20240101", RED);
        photo("20240102", GREEN);
        home = Steps.home().get();
        tapTab(2);
        tap(page(R.id.edit_photos));
        // Indexes 1 and 2 are the two photo tiles. The add tile at 0 neither wobbles nor has a
        // delete button.
        for (int i = 1; i < 3; i++) {
            assertNotNull(grid().getChildAt(i).getAnimation());
            assertEquals(View.VISIBLE, grid().getChildAt(i).findViewById(R.id.delete).getVisibility());
        }

        tap(grid().getChildAt(1).findViewById(R.id.delete));
        // Deleting removes the file on disk as well as the tile, and GREEN moves up to index 1.
        assertFalse(red.exists());
        assertEquals(2, grid().getChildCount());
        assertArrayEquals(new int[]{GREEN}, gridShades());

        tap(page(R.id.edit_photos));
        assertNull(grid().getChildAt(1).getAnimation());
        assertEquals(View.INVISIBLE, grid().getChildAt(1).findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void playCrossFadesThePhotosInShootingOrderAndCloseOrBackReturns() throws IOException, InterruptedException {
        photo("20240103", BLUE);
        photo("20240101", RED);
        photo("20240102", GREEN);
        home = Steps.home().get();
        tapTab(2);
        tap(page(R.id.material_play));
        View player = page(R.id.selfie_camera_morph);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertFalse(barsShown());
        // When the player opens, image_2 shows the earliest photo by name.
        assertEquals(RED, shade((ImageView) player.findViewById(R.id.image_2)));

        View play = player.findViewById(R.id.play);
        play.performClick();
        ImageView current = (ImageView) player.findViewById(R.id.image_1);
        List<Integer> shown = new ArrayList<>();
        // Polls up to 2000 times with 5 ms sleeps, which is about 10 s at most, until the play
        // button shows again at the end of playback. Each pass lets the main looper run.
        for (int i = 0; i < 2000 && play.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            int s = shade(current);
            // Blank frames are skipped and a colour equal to the previous one is not added again,
            // so the list records only each change.
            if (s != -1 && (shown.isEmpty() || shown.get(shown.size() - 1) != s)) shown.add(s);
        }
        assertEquals(Arrays.asList(RED, GREEN, BLUE), shown);
        assertEquals(BLUE, shade((ImageView) player.findViewById(R.id.image_3)));
        // At the end, image_3 holds the last photo at full opacity.
        assertEquals(1f, player.findViewById(R.id.image_3).getAlpha(), 0f);

        tap(player.findViewById(R.id.close));
        assertEquals(View.GONE, player.getVisibility());
        assertTrue(barsShown());
        // Opened again so that back, and not only the close button, is shown to hide the player
        // and bring the bars back.
        tap(page(R.id.material_play));
        home.onBackPressed();
        Phone.settle(500);
        assertEquals(View.GONE, player.getVisibility());
        assertTrue(barsShown());
    }

    @Test
    public void aDeniedPermissionOrBackOnTheCameraLeavesTheGridAsItWas() throws IOException {
        photo("20240101", RED);
        home = Steps.home().get();
        tapTab(2);
        tap(grid().getChildAt(0));
        // Answers the one pending request with a single denied result.
        Phone.answer(home, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(page(R.id.camera_shutter));
        assertTrue(barsShown());

        tap(grid().getChildAt(0));
        Phone.grant(home);
        assertNotNull(page(R.id.camera_shutter));
        home.onBackPressed();
        Phone.settle(500);
        assertNull(page(R.id.camera_shutter));
        assertTrue(barsShown());
        // Backing out of the camera without pressing the shutter adds no file and no tile.
        assertEquals(1, morph.list().length);
        assertEquals(2, grid().getChildCount());
    }

    @Test
    public void playNeedsThreePhotosAndDeletingTheLastEndsEditMode() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        photo("20240101", RED);
        photo("20240102", GREEN);
        photo("20240103", BLUE);
        home = Steps.home().get();
        tapTab(2);
        // With three photos the play button is visible. After one deletion leaves two, it becomes
        // INVISIBLE.
        assertEquals(View.VISIBLE, page(R.id.material_play).getVisibility());
        tap(page(R.id.edit_photos));
        tap(grid().getChildAt(1).findViewById(R.id.delete));
        assertEquals(View.INVISIBLE, page(R.id.material_play).getVisibility());
        // Each delete targets index 1, because the remaining tiles move left after every removal.
        tap(grid().getChildAt(1).findViewById(R.id.delete));
        tap(grid().getChildAt(1).findViewById(R.id.delete));
        assertEquals(0, morph.list().length);
        assertEquals(View.VISIBLE, page(R.id.no_selfies).getVisibility());

        // Edit mode ended with the last photo: the next one neither wobbles nor offers delete.
        tap(grid().getChildAt(0));
        tap(page(R.id.camera_shutter));
        assertEquals(2, grid().getChildCount());
        assertNull(grid().getChildAt(1).getAnimation());
        assertEquals(View.INVISIBLE, grid().getChildAt(1).findViewById(R.id.delete).getVisibility());
    }
}
