/*
 * Binds an expandable routine card that shows its stages one page at a time in a view pager.
 * setItem installs a new pager adapter over the card's stage list, plus a page listener that calls
 * setStage and shows or hides the arrows at the ends. setStage updates the stage header, the
 * gender-specific stage image and the explanation. The arrows and swipes both move the pager, and
 * touches anywhere on the card are passed to it. The expand and collapse buttons both start the
 * base class fold animation, and onFoldStarted swaps which of the two is shown.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.gson.Routine;
import com.elvilor.effaclar.model.profile.Gender;
import com.elvilor.effaclar.view.WrapContentHeightViewPager;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.RoutineWallItem;
import com.elvilor.effaclar.wall.item.WallItem;

import java.util.List;

public class RoutineViewHolder extends BaseExpandableHolder {

    private final WrapContentHeightViewPager mViewPager;
    private final ImageView mLeftArrow;
    private final ImageView mRightArrow;
    private final ImageButton mExpandButton;
    private final ImageButton mCollapseButton;
    private final TextView mStageHeader;
    private final String mStageHeaderString;
    private final ImageView mStageImage;
    private final TextView mExplanation;
    private RoutineWallItem mItem;
    private List<Routine.Stage> mStages;
    private LayoutInflater mInflater;

    public RoutineViewHolder(final ViewGroup viewGroup, final View v, final WallAdapter adapter) throws FoldingLayoutIdIncorrectException {
        // The base class is given R.id.fold_view as the layout to fold.
        super(viewGroup, v, adapter, R.id.fold_view);
        mStageHeader = (TextView) itemView.findViewById(R.id.stage);
        mStageHeaderString = itemView.getContext().getString(R.string.routine_stage_header);
        mViewPager = (WrapContentHeightViewPager) v.findViewById(R.id.stages_view_pager);
        mLeftArrow = (ImageView) v.findViewById(R.id.left_arrow);
        mRightArrow = (ImageView) v.findViewById(R.id.right_arrow);

        // Forward touches on the whole card to the pager
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true means the card consumes the event after the pager has seen it.
                mViewPager.dispatchTouchEvent(event);
                return true;
            }
        });

        mLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the target page to its range, so tapping left on page 0 stays
                // on page 0 and tapping right on the last page stays there.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
            }
        });
        mRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            }
        });
        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Let the parent intercept touches again once the gesture ends
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false lets the pager handle the event itself; this listener only
                // watches for the end of a gesture.
                return false;
            }
        });
        mExpandButton = (ImageButton) v.findViewById(R.id.morebutton);
        mCollapseButton = (ImageButton) v.findViewById(R.id.lessbutton);
        // Both buttons run the same fold animation, and onFoldStarted then sets which button is
        // shown.
        View.OnClickListener foldClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateFold();
            }
        };
        mExpandButton.setOnClickListener(foldClickListener);
        mCollapseButton.setOnClickListener(foldClickListener);
        mStageImage = (ImageView) v.findViewById(R.id.stage_image);
        mExplanation = (TextView) v.findViewById(R.id.response);
    }

    @Override
    public void setItem(WallItem item) {
        try {
            mItem = (RoutineWallItem) item;
            mStages = mItem.getCard().getStages();
            mInflater = (LayoutInflater) mViewPager.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new adapter is made on each bind and reads mStages, so a recycled holder shows the
            // new card's stages.
            mViewPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return mStages.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup collection, int position) {
                    // The page is inflated without attaching, added to the collection by hand and
                    // returned as its own key. That is why isViewFromObject compares view and key
                    // by identity, and why destroyItem removes that same view.
                    View layout = mInflater.inflate(R.layout.routine_stage, collection, false);
                    TextView instruction = (TextView) layout.findViewById(R.id.instruction);
                    instruction.setText(mStages.get(position).getMessage());
                    collection.addView(layout);
                    return layout;
                }

                @Override
                public void destroyItem(ViewGroup collection, int position, Object view) {
                    collection.removeView((View) view);
                }
            });
            // The listener of an earlier bind is dropped so each page change runs once.
            mViewPager.clearOnPageChangeListeners();
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(final int position) {
                    // Page 0 hides the left arrow, the last page hides the right one, and middle
                    // pages show both; e.g. with 4 stages, page 3 shows only the left arrow.
                    setStage(position);
                    if (position == 0) {
                        mLeftArrow.setVisibility(View.INVISIBLE);
                        mRightArrow.setVisibility(View.VISIBLE);
                    } else if (position == mViewPager.getAdapter().getCount() - 1) {
                        mLeftArrow.setVisibility(View.VISIBLE);
                        mRightArrow.setVisibility(View.INVISIBLE);
                    } else {
                        mLeftArrow.setVisibility(View.VISIBLE);
                        mRightArrow.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(final int state) {
                }
            });

            // onPageSelected is not called for the starting page, so the header, image,
            // explanation and arrows for stage 0 are set here directly.
            setStage(0);
            mLeftArrow.setVisibility(View.INVISIBLE);
            mRightArrow.setVisibility(View.VISIBLE);
        } catch (ClassCastException e) {
            throw new IllegalStateException("Item must be RoutineWallItem type");
        }
    }

    @Override
    public void onFoldStarted(final boolean isFullyExpanded) {
        // A fully expanded fold shows the collapse button; otherwise the expand button is shown.
        if (isFullyExpanded) {
            mCollapseButton.setVisibility(View.VISIBLE);
            mExpandButton.setVisibility(View.INVISIBLE);
        } else {
            mCollapseButton.setVisibility(View.INVISIBLE);
            mExpandButton.setVisibility(View.VISIBLE);
        }
    }

    public void setStage(final int index) {
        // The header is the stage title in upper case plus its one-based number, e.g. index 0 with
        // title "Cleanse" gives "CLEANSE 1".
        mStageHeader.setText(mItem.getCard().getStages().get(index).getTitle().toUpperCase() + " " + (index + 1));
        Gender gender = mItem.getCard().getGender();
        // Drawable name: routine[male|female]<stage number>
        String drawableName = "routine";
        if (gender == Gender.MALE) {
            drawableName += "male";
        } else if (gender == Gender.FEMALE) {
            drawableName += "female";
        }
        // For example, a MALE card at index 1 gives "routinemale2", and a gender that is neither
        // MALE nor FEMALE gives "routine2".
        drawableName += Integer.toString(index + 1);
        // The drawable id is looked up by name at run time, and getIdentifier returns 0 when no
        // drawable of that name exists.
        int imageResource = itemView.getContext().getResources().getIdentifier(drawableName, "drawable", itemView.getContext().getPackageName());

        mStageImage.setImageResource(imageResource);
        mExplanation.setText(mItem.getCard().getStages().get(index).getExplanation());
    }
}
