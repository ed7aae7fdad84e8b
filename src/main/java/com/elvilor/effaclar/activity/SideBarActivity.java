/*
 * Base for activities with a start-side navigation drawer. After onCreate, onPostCreate looks up
 * the drawer layout and attaches click handlers to the profile, products, settings and game
 * entries, and the hamburger toggles the drawer. Each navigation first checks whether the current
 * activity is already the target, and if so switches a tab of TabbedMainTabbedActivity in place
 * instead of starting a new activity. The drawer field is set only in initialiseDrawerLayout, so
 * the lock, toggle and wall methods rely on onPostCreate having run. The layout must contain
 * drawer_layout and each entry id.
 */
package com.elvilor.effaclar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.animation.RotateAnimation;

import com.elvilor.effaclar.EBaseActivity;
import com.elvilor.effaclar.R;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.mstv.factorics.Factorics;

import org.json.JSONObject;

public abstract class SideBarActivity extends EBaseActivity {

    /**
     * Our DrawerLayout
     */
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Disables the drawer layout
     */
    public void disableDrawerLayout() {
        // LOCKED_CLOSED keeps the drawer shut and stops the user from opening it by swiping, until
        // enableDrawerLayout unlocks it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Enables the drawer layout
     */
    public void enableDrawerLayout() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Hook up the DrawerLayout and sidebar from the layout
     * @param savedInstanceState Passed in bundle
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Done here rather than in onCreate because onPostCreate runs after a subclass's onCreate
        // has called setContentView, so the drawer views can be found.
        initialiseDrawerLayout();
    }

    /**
     * Each call looks the views up again and replaces their listeners, so repeated calls do not
     * stack handlers.
     */
    public void initialiseDrawerLayout() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // The profile is read once here, so the profile click handler below does not see a profile
        // created later until initialiseDrawerLayout runs again.
        final Profile profile = Profile.getProfile(this);

        findViewById(R.id.my_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Factorics.trackEvent(getBaseContext(), FactoricsTags.MON_PROFIL, new JSONObject());
                // A subclass that returns true from profilePressed handles the tap itself and
                // skips the navigation below; the drawer still closes.
                if(!profilePressed(v)){
                    // With no profile yet, the user is sent to the diagnosis flow; otherwise the
                    // profile tab is shown, in place if this is already the tabbed activity.
                    if (profile == null) {
                        startActivity(DiagnosisActivity.getIntent(SideBarActivity.this));
                    } else {
                        if(!(SideBarActivity.this instanceof TabbedMainTabbedActivity)) {
                            startActivity(new Intent(SideBarActivity.this, TabbedMainTabbedActivity.class)
                                    .putExtra(TabbedMainTabbedActivity.START_TAB, TabbedMainTabbedActivity.Tab.PROFILE));
                        } else {
                            TabbedMainTabbedActivity tabbedMainActivity = (TabbedMainTabbedActivity)SideBarActivity.this;
                            tabbedMainActivity.changeToTab(TabbedMainTabbedActivity.Tab.PROFILE);

                        }
                    }
                }
                mDrawerLayout.closeDrawer(Gravity.START);
            }
        });

        findViewById(R.id.products_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Factorics.trackEvent(getBaseContext(), FactoricsTags.LA_GAMME_EFFACLAR, new JSONObject());
                // The product event is tracked only when leaving another screen; on
                // ProductActivity itself only the first event is logged and the drawer just
                // closes.
                if (!(SideBarActivity.this instanceof ProductActivity)) {
                    Factorics.trackEvent(getBaseContext(), FactoricsTags.PRODUCT, new JSONObject());
                    startActivity(new Intent(SideBarActivity.this, ProductActivity.class));
                }
                mDrawerLayout.closeDrawer(Gravity.START);
            }
        });

        findViewById(R.id.settings_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Factorics.trackEvent(getBaseContext(), FactoricsTags.PARAMETERS, new JSONObject());
                // Unlike the other entries, this handler leaves the drawer open; actionBarSettings
                // is inherited from the base activity.
                actionBarSettings(v);

            }
        });

        findViewById(R.id.game_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Factorics.trackEvent(getBaseContext(), FactoricsTags.JEU_EFFACLAR_DUO, new JSONObject());
                // The game page opens in WebActivity without closing the drawer.
                WebActivity.start(SideBarActivity.this, "http://game.example/");
            }
        });

    }

    /**
     * Hook for subclasses; the default false lets the drawer's own profile navigation run.
     */
    public boolean profilePressed(View v){
        return false;
    }

    /**
     * Turns the view about its centre at once; zero duration with fillAfter keeps the final angle.
     * For example, rotate(90f, v) leaves v turned a quarter turn.
     */
    private void rotate(float degree, View imgView){

        RotateAnimation rotateAnim = new RotateAnimation(0.0f, degree,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        rotateAnim.setDuration(0);
        rotateAnim.setFillAfter(true);
        imgView.startAnimation(rotateAnim);
    }

    @Override
    public void hamburgerClicked(View hamburger) {
        Factorics.trackEvent(getBaseContext(), FactoricsTags.MENU, new JSONObject());
        // An open start drawer is closed and a closed one is opened.
        if(mDrawerLayout.isDrawerOpen(Gravity.START)){
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    public void wallPressed(View view) {
        Factorics.trackEvent(getBaseContext(), FactoricsTags.MON_WALL, new JSONObject());
        // Starting TabbedMainTabbedActivity without START_TAB opens its default wall tab.
        if (!(SideBarActivity.this instanceof TabbedMainTabbedActivity))
            startActivity(new Intent(this, TabbedMainTabbedActivity.class));
        else {
            TabbedMainTabbedActivity tabbedMainActivity = (TabbedMainTabbedActivity) SideBarActivity.this;
            tabbedMainActivity.changeToTab(TabbedMainTabbedActivity.Tab.WALL);
        }
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Empty default; TabbedMainTabbedActivity overrides it to forward the tap to the profile tab.
     */
    public void onBinClicked(View bin){}
}
