/*
 * Main screen with three pages, wall, profile and selfie, shown in a pager whose position equals
 * the Tab ordinal, plus a row of tab views that select and highlight pages. The pager adapter
 * records each fragment it creates in mPageReferenceMap and removes it when the page is destroyed.
 * Action bar taps, the back key and activity results are forwarded through that map to the
 * fragment of currentTab. The page change listener keeps currentTab in step with the pager. The
 * START_TAB extra picks the first page, and on resume flags from ProductActivity can switch to the
 * selfie or profile page.
 */
package com.elvilor.effaclar.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvilor.effaclar.LRPApplication;
import com.elvilor.effaclar.R;
import com.elvilor.effaclar.fragment.ExtraInfoFragment;
import com.elvilor.effaclar.fragment.RoutineExtraInfoFragment;
import com.elvilor.effaclar.fragment.home.MainFragment;
import com.elvilor.effaclar.fragment.home.ProfileFragment;
import com.elvilor.effaclar.fragment.home.SelfieFragment;
import com.elvilor.effaclar.fragment.home.WallParentFragment;
import com.elvilor.effaclar.utils.ActionBarDecorator;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.elvilor.effaclar.view.AdvancedViewPager;
import com.mstv.factorics.Factorics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TabbedMainTabbedActivity extends SideBarActivity implements TabbedActivityInterface {

    /**
     * Order matters: the ordinal serves as both pager position and tab-view index, so WALL is 0,
     * PROFILE 1 and SELFIE 2.
     */
    public enum Tab {
        WALL, PROFILE, SELFIE
    }

    /**
     * Intent extra key holding the Tab to open first; when it is absent, WALL is used.
     */
    public static String START_TAB = "START_TAB";

    private LinearLayout tabs;
    private AdvancedViewPager viewPager;
    private Tab currentTab;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ActionBarDecorator decorator;

    @Override
    public ActionBarDecorator getActionBarDecorator() {
        return decorator;
    }


    @Override
    public void showTabBar() {
        tabs.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTabBar() {
        tabs.setVisibility(View.GONE);
    }

    @Override
    public void hideActionBar() {
        getSupportActionBar().hide();
    }

    @Override
    public void showActionBar() {
        getSupportActionBar().show();
    }

    @Override
    public void disableViewPager() {
        viewPager.setPagingEnabled(false);
    }

    @Override
    public void enableViewPager() {
        viewPager.setPagingEnabled(true);
    }

    /**
     * From another tab, the action runs 60 ms after the page switch and is skipped if the profile
     * fragment is not in the map by then.
     */
    public void changeToProfileAndPerformAction(final String action){
        if(currentTab != Tab.PROFILE) {
            viewPager.setCurrentItem(Tab.PROFILE.ordinal());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProfileFragment fragment = (ProfileFragment)mPageReferenceMap.get(Tab.PROFILE);
                    if(fragment!=null)
                        fragment.performAction(action);
                }
            }, 60);
        } else {
            // Already on the profile tab, the fragment is looked up and called directly, without a
            // null check.
            ProfileFragment fragment = (ProfileFragment)mPageReferenceMap.get(Tab.PROFILE);
            fragment.performAction(action);
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabbed_main_activity);

        LRPApplication app = (LRPApplication)getApplication();
        app.initialiseFactorics();

        // Get the starting tab from the intent if given
        currentTab = (Tab) getIntent().getSerializableExtra(START_TAB);
        if (currentTab == null) {
            currentTab = Tab.WALL;
        }

        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (savedInstanceState != null) {
            // Dropping the saved fragment state makes the adapter create fresh pages through
            // getItem, which refills mPageReferenceMap.
            savedInstanceState.remove("android:support:fragments");
        }

        this.tabs = (LinearLayout) findViewById(R.id.tabs);
        this.viewPager = (AdvancedViewPager) findViewById(R.id.main_view_pager);

        // Tab views must be in pager order: child i selects page i.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            final int finalI = i;
            tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(finalI);
                }
            });
        }

        this.decorator = ActionBarDecorator.initialiseActionBar(this, getSupportActionBar());
        decorator.hideAll().showHeader().showHamburger().showAddDays().showSelfie();

        this.viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A position outside 0 to 2 would leave fragment null; getCount keeps positions in
                // that range. The tracking event fires each time a page fragment is created.
                MainFragment fragment = null;
                switch (position) {
                    case 0:
                        Factorics.trackEvent(getBaseContext(), FactoricsTags.WALL, new JSONObject());
                        fragment = new WallParentFragment();
                        break;

                    case 1:
                        Factorics.trackEvent(getBaseContext(), FactoricsTags.PROFIL, new JSONObject());
                        fragment = new ProfileFragment();
                        break;

                    case 2:
                        Factorics.trackEvent(getBaseContext(), FactoricsTags.SELFIE, new JSONObject());
                        fragment = new SelfieFragment();
                        break;
                }

                // Registers the new fragment under its Tab so that the forwarding methods can
                // reach it.
                mPageReferenceMap.put(Tab.values()[position], fragment);
                return fragment;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
                // A destroyed page leaves the map, so lookups for it return null until the adapter
                // creates it again.
                mPageReferenceMap.remove(Tab.values()[position]);
            }

            @Override
            public int getCount() {
                return 3;
            }
        });

        this.viewPager.addOnPageChangeListener(this.pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Asks the pager to refresh its pages on each selection, before the tab state is
                // updated.
                viewPager.getAdapter().notifyDataSetChanged();
                currentTab = Tab.values()[position];

                // Highlight the selected tab
                for (int i = 0; i < tabs.getChildCount(); i++) {
                    // Each tab child is a ViewGroup whose first child is its label; the selected
                    // label turns blue_1 and the others grey.
                    TextView v = (TextView) ((ViewGroup)tabs.getChildAt(i)).getChildAt(0);
                    if (i == position) {
                        v.setTextColor(getResources().getColor(R.color.blue_1));
                    } else {
                        v.setTextColor(Color.parseColor("#9e9e9e"));
                    }
                }
                // All tabs, selfie included through default, repopulate their fragment if it is
                // already in the map.
                switch (currentTab) {
                    case WALL:
                    case PROFILE:
                    default: {
                        if (mPageReferenceMap.get(currentTab) != null) {
                            ((MainFragment)mPageReferenceMap.get(currentTab)).populate();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The pager opens on the starting tab. The listener fires only when the page changes, so
        // it is called by hand as well; this highlights the tab and sets currentTab.
        this.viewPager.setCurrentItem(currentTab.ordinal());
        this.pageChangeListener.onPageSelected(currentTab.ordinal());
    }

    @Override
    public void actionBarBack(View back) {
    }
    public void onABClose(View view){
        if (currentTab == Tab.PROFILE) {
            // Forwarded only while the profile tab is current; other tabs ignore the close button.
            mPageReferenceMap.get(Tab.PROFILE).onABClose(view);
        }
    }

    @Override
    public void addHalfDay(View add) {
        if (currentTab == Tab.WALL) {
            // Adding a half day applies only to the wall page; on other tabs the tap does nothing.
            mPageReferenceMap.get(Tab.WALL).addHalfDay(add);
        }
    }

    @Override
    public void onBinClicked(View bin) {
        if (currentTab == Tab.PROFILE) {
            // The bin action is forwarded only while the profile tab is current.
            mPageReferenceMap.get(Tab.PROFILE).onBinClicked(bin);
        }
    }

    /**
     * The pull-up panels are found through the fragment manager by container id, not through the
     * pager map.
     */
    public ExtraInfoFragment getPullUpFragment() { return (ExtraInfoFragment)getSupportFragmentManager().findFragmentById(R.id.pull_up); }

    public RoutineExtraInfoFragment getPullUpRoutineFragment() { return (RoutineExtraInfoFragment)getSupportFragmentManager().findFragmentById(R.id.pull_up_routine); }

    /**
     * Maps each Tab to its live fragment; getItem fills it and destroyItem empties it, so a page
     * the pager has not created has no entry.
     */
    private Map<Tab, MainFragment> mPageReferenceMap = new HashMap<>();

    public void okPressed(View v) {
        if (currentTab == Tab.PROFILE) {
            // The OK action is forwarded only while the profile tab is current.
            mPageReferenceMap.get(Tab.PROFILE).okPressed(v);
        }
    }

    @Override
    public void onBackPressed() {
        // The current page gets the back key first; the activity handles it only when the page's
        // onBackPressed returns false.
        if(!mPageReferenceMap.get(currentTab).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the current page's fragment and are dropped when that fragment is not
        // registered.
        if (mPageReferenceMap.get(currentTab) != null) {
            mPageReferenceMap.get(currentTab).onActivityResult(requestCode, resultCode, data);
        }
    }

    public void changeToTab(Tab tab){
        // For the same tab nothing happens; otherwise the page listener updates currentTab and the
        // highlighting.
        if(currentTab != tab) {
            viewPager.setCurrentItem(tab.ordinal());
        }
    }

    public void onSelfieClicked(View view) {
        if(currentTab != Tab.SELFIE) {
            viewPager.setCurrentItem(Tab.SELFIE.ordinal());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Selfie wins when both flags are set, because the profile check sits in the else branch.
        if (ProductActivity.goToSelfie()) {
            if (currentTab != Tab.SELFIE) {
                viewPager.setCurrentItem(Tab.SELFIE.ordinal());
            }
        } else if (ProductActivity.goToProfile()) {
            if(currentTab != Tab.PROFILE) {
                viewPager.setCurrentItem(Tab.PROFILE.ordinal());
            }
        }
    }
}
