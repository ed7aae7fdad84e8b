/*
 * Hosts the wall fragment declared in the layout, shows today's date in the header, and scrolls
 * the wall's recycler to a card when that card expands. Adding a half day advances the date offset
 * held in DateUtils and saves it. It then reruns SplashActivity.initialiseApp on a background
 * thread, starts a fresh MainActivity and finishes this one, so the wall is rebuilt for the new
 * date.
 */
package com.elvilor.effaclar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.fragment.ExtraInfoFragment;
import com.elvilor.effaclar.fragment.WallFragment;
import com.elvilor.effaclar.utils.ActionBarDecorator;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;

public class MainActivity extends SideBarActivity {

    private WallFragment wallFragment;

    /**
     * Starts the main activity
     * @param context   Context of the app
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActionBarDecorator.initialiseActionBar(this, getSupportActionBar()).hideAll().showHeader()
                .showHamburger().showAddDays();
        ((TextView) findViewById(R.id.today)).setText(DateUtils.getToday()+"");

        // The fragment is found after setContentView, so the layout has already created it.
        // onResume relies on this field being set here, because onCreate always runs before
        // onResume.
        wallFragment = ((WallFragment)getSupportFragmentManager().findFragmentById(R.id.container));
        wallFragment.setupRecycler();

    }

	@Override
    protected void onResume(){
        super.onResume();
        wallFragment.resetCards();
    }

    /**
     * Called when a card is expanded
     */
    public void cardExpanded(int pos) {
        // Skips the scroll when the fragment is not attached to the activity.
        if(wallFragment.isAdded())
            wallFragment.getRecycler().smoothScrollToPosition(pos);
    }

    @Override
    public synchronized void addHalfDay(final View add) {
        if(add.isEnabled()){

            // The button is disabled before any work starts. A second tap during the reload finds
            // it disabled and does nothing. The synchronized modifier keeps two calls from both
            // passing the isEnabled check.
            add.setEnabled(false);
            DateUtils.incDateOffset();
            // The incremented offset is saved before the background reload starts.
            SharedPreferencesUtils.saveOffset(MainActivity.this, DateUtils.getOffset());
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object[] params) {
                    SplashActivity.initialiseApp(MainActivity.this);

                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    // A new instance replaces this one rather than refreshing the views in place.
                    // finish then removes the old screen from the back stack.
                    MainActivity.this.startActivity(new Intent(MainActivity.this, MainActivity.class));
                    MainActivity.this.finish();
                }
            }.execute();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public ExtraInfoFragment getPullUpFragment() {
        return ((ExtraInfoFragment) getSupportFragmentManager().findFragmentById(R.id.pull_up));
    }

}
