/*
 * Shows five product categories in an infinite view pager, with one ProductCategoryFragment per
 * ProductType taken in enum order. Arrow buttons step between pages, and the title follows the
 * page that is selected. The selfie and profile presses set static flags and finish, and another
 * screen then consumes them through goToSelfie and goToProfile, which clear each flag as they read
 * it. The wall press tracks an event and then goes back.
 */
package com.elvilor.effaclar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.antonyt.infiniteviewpager.InfinitePagerAdapter;
import com.antonyt.infiniteviewpager.InfiniteViewPager;
import com.antonyt.infiniteviewpager.MinFragmentPagerAdapter;
import com.elvilor.effaclar.R;
import com.elvilor.effaclar.fragment.product.ProductCategoryFragment;
import com.elvilor.effaclar.gson.products.ProductCardsSingleton;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.utils.ActionBarDecorator;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.mstv.factorics.Factorics;

import org.json.JSONObject;

public class ProductActivity extends SideBarActivity {

    /**
     * The inner adapter that the infinite adapter wraps. The left arrow uses its count to wrap to
     * the last page.
     */
    private FragmentPagerAdapter adapter;
    private InfiniteViewPager viewPager;
    /**
     * The last position passed to onPageSelected.
     */
    private int currentPosition;
    private TextView mTitle;
    /**
     * These are static, so a value set just before finish is still there after this activity is
     * gone.
     */
    private static boolean goToSelfie;
    private static boolean goToProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is set up before setContentView, with the avatar taken from the stored
        // profile.
        ActionBarDecorator.initialiseActionBar(this, getSupportActionBar()).hideAll().showHeader()
                .showHamburger().showAvatar(Profile.getProfile(this).getAvatar()).showSelfie();
        setContentView(R.layout.activity_product);

        mTitle = (TextView) findViewById(R.id.front_title);

        findViewById(R.id.left_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stepping left from real index 0 wraps to getCount() - 1, which is 4. From index
                // 2 it moves to 1.
                if (viewPager.getRealCurrentItem() > 0)
                    viewPager.setRealCurrentItem(viewPager.getRealCurrentItem() - 1, true);
                else
                    viewPager.setRealCurrentItem(adapter.getCount() - 1, true);
            }
        });
        findViewById(R.id.right_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds one to the real index with no wrap check here, unlike the left arrow.
                viewPager.setRealCurrentItem(viewPager.getRealCurrentItem() + 1, true);
            }
        });

        // Both click listeners above read viewPager only when tapped, and by then it has been
        // assigned here.
        viewPager = (InfiniteViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new InfinitePagerAdapter(new MinFragmentPagerAdapter(
                getSupportFragmentManager()) {
            {
                // The assignment inside the instance initialiser stores the inner adapter in the
                // field while the wrapper is being built.
                setAdapter(adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        // The position indexes ProductType.values(), so the count below must not
                        // exceed the number of enum constants.
                        return ProductCategoryFragment.newInstance(ProductCardsSingleton.ProductType
                                .values()[position]);
                    }

                    @Override
                    public int getCount() {
                        // The page count is fixed, one page per product category.
                        return 5;
                    }
                });
            }
        }));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // The title is the ProductType at the pager's current item, localised through the
                // activity and upper-cased.
                mTitle.setText(ProductCardsSingleton.ProductType.values()[viewPager.getCurrentItem()]
                        .getTitle(ProductActivity.this).toUpperCase());
                currentPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void wallPressed(View v) {
        Factorics.trackEvent(getBaseContext(), FactoricsTags.MON_WALL, new JSONObject());

        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onSelfieClicked(View v) {
        goToSelfie = true;
        finish();
    }

    /**
     * Read and clear: returns true once after onSelfieClicked, then false until the flag is set
     * again.
     */
    public static boolean goToSelfie() {
        boolean old = goToSelfie;
        goToSelfie = false;
        return old;
    }

    /**
     * Same read-and-clear rule, applied to the flag that profilePressed sets.
     */
    public static boolean goToProfile() {
        boolean old = goToProfile;
        goToProfile = false;
        return old;
    }

    @Override
    public boolean profilePressed(View v) {
        // The flag is set before finish, so the screen that is returning can read it through
        // goToProfile.
        goToProfile = true;

        finish();
        return true;
    }
}
