/*
 * Feeds wall items to a sticky-header recycler view. Each item's view-type id decides, through
 * ViewType, whether its holder is built by getListItemHolder or, when isViewTypeHeader says so, by
 * getHeaderViewHolder; bindUserViewHolder then hands the item at a position to its BaseHolder.
 * While a filter is set, positions are read from filterList, otherwise from mItems, and the count,
 * type and bind calls all follow that same choice. Header positions are computed from mItems and
 * cached, and every method that changes mItems sets that cache back to null. Holders receive the
 * adapter itself, so they can reach the context, card expansion and the video helpers.
 */
package com.elvilor.effaclar.wall;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.fragment.home.WallParentFragment;
import com.elvilor.effaclar.gson.Card;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.elvilor.effaclar.wall.item.ViewType;
import com.elvilor.effaclar.wall.item.WallItem;
import com.elvilor.effaclar.wall.item.holders.AppointmentReminderViewHolder;
import com.elvilor.effaclar.wall.item.holders.BaseHolder;
import com.elvilor.effaclar.wall.item.holders.ChallengeViewHolder;
import com.elvilor.effaclar.wall.item.holders.CompleteYourProfileHeaderViewHolder;
import com.elvilor.effaclar.wall.item.holders.EncouragementTypeViewHolder;
import com.elvilor.effaclar.wall.item.holders.MoodHeaderHolder;
import com.elvilor.effaclar.wall.item.holders.NewRoutineHolder;
import com.elvilor.effaclar.wall.item.holders.NewTrueFalseHolder;
import com.elvilor.effaclar.wall.item.holders.NewVideoHolder;
import com.elvilor.effaclar.wall.item.holders.NewWallItemSimpleHolder;
import com.elvilor.effaclar.wall.item.holders.ReminderViewHolder;
import com.elvilor.effaclar.wall.item.holders.RoutineHeaderViewHolder;
import com.elvilor.effaclar.wall.item.holders.VideosHolder;
import com.mstv.factorics.Factorics;
import com.melrotia.stickyheaderlistview.view.StickyHeaderRecyclerAdapterSingle;
import com.melrotia.stickyheaderlistview.view.StickyHeaderRecyclerViewSingle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WallAdapter extends StickyHeaderRecyclerAdapterSingle {

    /**
     * Hosting fragment: its activity is the context and inflater source, and it receives
     * card-expanded callbacks.
     */
    private WallParentFragment mParent;

    /**
     * Kept alongside the base class so removeItem and setFilter can reach the container of stuck
     * header views.
     */
    private final StickyHeaderRecyclerViewSingle stickyRecycler;
	
	/**
	 * Held by reference, not copied, so addItem, removeItem and clearAll change the very list the
	 * constructor or setCards was given.
	 */
	private List<WallItem> mItems;

    private LayoutInflater mInflater;

    /**
     * Last class passed to setFilter, or null when unfiltered; reused so each change to mItems can
     * rebuild filterList with the same rule.
     */
    private Class<? extends Card> currentFilter;

    public WallAdapter(WallParentFragment parent, StickyHeaderRecyclerViewSingle view, List<WallItem> items, LinearLayoutManager layoutManager) {
		super(view);
		mParent = parent;
        stickyRecycler = view;
		mItems = items;
		// The inflater is bound to the parent's activity at construction, so the fragment should
		// already have its activity at this point.
		mInflater = LayoutInflater.from(mParent.getActivity());
        this.layoutManager = layoutManager;


	}
	
	/**
	 * Swaps in a new list and drops the cached header positions, but sends no change notice and
	 * leaves filterList as it was.
	 */
	public void setCards(List<WallItem> items) {
		headersAndPositions = null;
		mItems = items;
	}

	/**
	 * Reads from the same list getItemViewType used, so the item matches the holder type chosen
	 * for this position.
	 */
	@Override
	public void bindUserViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseHolder)holder).setItem(filterList==null?mItems.get(position):filterList.get(position));
	}
	
	/**
	 * Lets the holder release what it holds while off screen, then leaves the rest of the detach
	 * to the base class.
	 */
	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ((BaseHolder)holder).unbound();
		super.onViewDetachedFromWindow(holder);
	}
	
	/**
	 * ARTICLE and ROUTINE log an analytics event each time a holder is created, not each time an
	 * item is bound. An id with no case here returns null. Several cases overwrite the shared
	 * staticImage field, which keeps the value from the last holder created.
	 */
	@Override
	public RecyclerView.ViewHolder getListItemHolder(ViewGroup parent, int viewType) {
        BaseHolder viewHolder = null;
        View v;
        switch(ViewType.getViewTypeFromId(viewType)) {

            case ARTICLE:
                Factorics.trackEvent(getContext(), FactoricsTags.ARTICLE, new JSONObject());
                v = mInflater.inflate(ViewType.ARTICLE.getLayoutId(), parent, false);
                staticImage = false;
                viewHolder = new NewWallItemSimpleHolder(parent, v, this).setDefaultBackground(R.drawable.comercials).setSide(NewWallItemSimpleHolder.Side.RIGHT).setStaticImage(false);
                break;

            case EXPERT_ADVICE:
                v = mInflater.inflate(ViewType.EXPERT_ADVICE.getLayoutId(), parent, false);
                staticImage = true;
                viewHolder = new NewWallItemSimpleHolder(parent, v, this).setDefaultBackground(R.drawable.parolexpert).setSide(NewWallItemSimpleHolder.Side.RIGHT).setStaticImage(true);
                break;


            case FIGURES:
                v = mInflater.inflate(ViewType.FIGURES.getLayoutId(), parent, false);
                staticImage = true;
                viewHolder = new NewWallItemSimpleHolder(parent, v, this).setDefaultBackground(R.drawable.number).setSide(NewWallItemSimpleHolder.Side.RIGHT).setStaticImage(true);
                break;

            case TRUE_OR_FALSE:
                staticImage = false;
                v = mInflater.inflate(ViewType.TRUE_OR_FALSE.getLayoutId(), parent, false);
                viewHolder = new NewTrueFalseHolder(parent, v, this);
                break;

            case ACNE_UNDERSTANDING:
                v = mInflater.inflate(ViewType.ACNE_UNDERSTANDING.getLayoutId(), parent, false);
                // ACNE_UNDERSTANDING and VIDEO_EXPERT views go through the base class's
                // convertViewToParralax before the holder wraps them.
                v = convertViewToParralax(v);
                staticImage = false;
                viewHolder = new NewWallItemSimpleHolder(parent, v, this).setDefaultBackground(R.drawable.routine).setSide(NewWallItemSimpleHolder.Side.LEFT).setStaticImage(false);
                break;

            case ROUTINE:
                Factorics.trackEvent(getContext(), FactoricsTags.ROUTINE, new JSONObject());
                v = mInflater.inflate(ViewType.ROUTINE.getLayoutId(), parent, false);
                viewHolder = new NewRoutineHolder(parent, v, this);
                break;

            case ROUTINE_HEADER:
                v = mInflater.inflate(ViewType.ROUTINE_HEADER.getLayoutId(), parent, false);
                viewHolder = new RoutineHeaderViewHolder(parent, v, this);
                break;

            case VIDEO_USAGE:
                v = mInflater.inflate(ViewType.VIDEO_USAGE.getLayoutId(), parent, false);
                staticImage = true;
                viewHolder = new NewVideoHolder(parent, v, this).setDefaultBackground(R.drawable.vid_utilisateurs).setSide(NewWallItemSimpleHolder.Side.LEFT).setStaticImage(true);
                break;

            case VIDEO_EXPERT:
                v = mInflater.inflate(ViewType.VIDEO_EXPERT.getLayoutId(), parent, false);
                v = convertViewToParralax(v);

                staticImage = true;
                viewHolder = new NewVideoHolder(parent, v, this).setDefaultBackground(R.drawable.vid_experts).setSide(NewWallItemSimpleHolder.Side.LEFT).setStaticImage(true);
                break;

            case GOLDEN_RULES:
                v = mInflater.inflate(ViewType.GOLDEN_RULES.getLayoutId(), parent, false);
                viewHolder = new NewWallItemSimpleHolder(parent, v, this).setDefaultBackground(R.drawable.vraioufaux).setSide(NewWallItemSimpleHolder.Side.LEFT).setStaticImage(true);
                break;


            case ADVICE:
                v = mInflater.inflate(ViewType.ADVICE.getLayoutId(), parent, false);
                staticImage = false;
                viewHolder = new NewWallItemSimpleHolder(parent, v, this).setSide(NewWallItemSimpleHolder.Side.RIGHT).setStaticImage(false);
                break;

            case CHALLENGE:
                v = mInflater.inflate(ViewType.CHALLENGE.getLayoutId(), parent, false);
                viewHolder = new ChallengeViewHolder(parent, v, this);
                break;

            case PRODUCT:
                v = mInflater.inflate(ViewType.PRODUCT.getLayoutId(), parent, false);
                // No background or static-image setting is applied here, so the holder keeps its
                // own defaults.
                viewHolder = new NewWallItemSimpleHolder(parent, v, this).setSide(NewWallItemSimpleHolder.Side.RIGHT);
                break;

            default:
                break;
        }

        return viewHolder;
	}

	
	/**
	 * Covers the same nine ids that isViewTypeHeader accepts. Both encouragement types share the
	 * ENCOURAGEMENT_TYPE_1 layout, and both add-reminder types use ReminderViewHolder with their
	 * own layouts. Any other id gives null.
	 */
	@Override
	public RecyclerView.ViewHolder getHeaderViewHolder(ViewGroup parent, int viewType) {
        BaseHolder viewHolder = null;
        View v;
        switch(ViewType.getViewTypeFromId(viewType)) {
            case ROUTINE_HEADER:
                v = mInflater.inflate(ViewType.ROUTINE_HEADER.getLayoutId(), parent, false);
                viewHolder = new RoutineHeaderViewHolder(parent, v, this);
                break;

            case CHALLENGE:
                v = mInflater.inflate(ViewType.CHALLENGE.getLayoutId(), parent, false);
                viewHolder = new ChallengeViewHolder(parent, v, this);
                break;


            case COMPLETE_YOUR_PROFILE_HEADER:
                v = mInflater.inflate(ViewType.COMPLETE_YOUR_PROFILE_HEADER.getLayoutId(), parent, false);
                viewHolder = new CompleteYourProfileHeaderViewHolder(parent, v, this);
                break;

            case MOOD_HEADER:
                v = mInflater.inflate(ViewType.MOOD_HEADER.getLayoutId(), parent, false);
                viewHolder = new MoodHeaderHolder(parent, v, this);
                break;

            case ENCOURAGEMENT_TYPE_1:
            case ENCOURAGEMENT_TYPE_2:
                v = mInflater.inflate(ViewType.ENCOURAGEMENT_TYPE_1.getLayoutId(), parent, false);
                viewHolder = new EncouragementTypeViewHolder(parent, v, this);
                break;

            case APPOINTMENT_REMINDER:
                v = mInflater.inflate(ViewType.APPOINTMENT_REMINDER.getLayoutId(), parent, false);
                viewHolder = new AppointmentReminderViewHolder(parent, v, this);
                break;
            case ADD_CONTACT_REMINDER:
                v = mInflater.inflate(ViewType.ADD_CONTACT_REMINDER.getLayoutId(), parent, false);
                viewHolder = new ReminderViewHolder(parent, v, this);
                break;

            case ADD_APPOINTMENT_REMINDER:
                v = mInflater.inflate(ViewType.ADD_APPOINTMENT_REMINDER.getLayoutId(), parent, false);
                viewHolder = new ReminderViewHolder(parent, v, this);
                break;


        }

        return viewHolder;

	}
	
	/**
	 * Returns the raw id stored on the item; the other methods turn it back into the enum with
	 * ViewType.getViewTypeFromId.
	 */
	@Override
	public int getItemViewType(int position) {
		return filterList==null?mItems.get(position).getViewType():filterList.get(position).getViewType();
	}

	@Override
	public boolean isViewTypeHeader(int viewType) {
        boolean isHeader = false;
        switch(ViewType.getViewTypeFromId(viewType)) {
            case ROUTINE_HEADER:
            case CHALLENGE:
            case COMPLETE_YOUR_PROFILE_HEADER:
            case MOOD_HEADER:
            case ENCOURAGEMENT_TYPE_1:
            case ENCOURAGEMENT_TYPE_2:
            case APPOINTMENT_REMINDER:
            case ADD_CONTACT_REMINDER:
            case ADD_APPOINTMENT_REMINDER:
                isHeader = true;
                break;
        }
        return isHeader;
	}
	
	@Override
	public int getListCount() {
		return filterList==null?mItems.size():filterList.size();
	}

	/**
	 * No separate header rows are counted; headers are ordinary positions in the item list,
	 * located by getHeaderPositionsAndTypes.
	 */
	@Override
	public int getHeaderCount() {
        return 0;
	}
	
	/**
	 * Cache of {position, viewTypeId} pairs for the header items in mItems. Null means stale, and
	 * the next request rebuilds it.
	 */
	private List<int[]> headersAndPositions = null;
	
	/**
	 * If mItems holds a plain card, a MOOD_HEADER and another plain card, the result is a single
	 * entry, {1, MOOD_HEADER's id}. While a filter is set, a fresh empty list is returned and
	 * nothing is cached, so no header sticks in filtered mode.
	 */
	@Override
	public List<int[]> getHeaderPositionsAndTypes() {
        List<int[]> result;
        if(filterList!=null) {
            result = new ArrayList<>();
        } else {
    		if(headersAndPositions==null) {
    			headersAndPositions = new ArrayList<int[]>();
    			int count = 0;
    			for(WallItem item : mItems) {
    				if(isViewTypeHeader(item.getViewType())) {
    					headersAndPositions.add(new int[]{count, item.getViewType()});
    				}
    				count++;
    			}
    		}
            result = headersAndPositions;
        }
		return result;
	}
	
	/**
	 * Inserting at the top moves every header down by one, so the cached positions are dropped.
	 * While a filter is set, the filter is applied again so the shown list takes the item.
	 */
	public void addItem(WallItem item) {
		mItems.add(0, item);
		headersAndPositions = null;
		if(filterList!=null) setFilter(currentFilter); else notifyItemInserted(0);
	}
	
	/**
	 * indexOf uses equals and finds the first match. An item that is not in the list gives -1,
	 * which removeItem(int) ignores.
	 */
	public void removeItem(WallItem item) {
		removeItem(mItems.indexOf(item));
	}
	
	/**
	 * A negative index does nothing. Removing moves every later header up by one, so the cached
	 * positions are dropped; the stuck header views are only touched when the removed item is a
	 * header. While a filter is set, the filter is applied again so the shown list loses the item.
	 */
	public void removeItem(int index) {
		if(index>=0) {
			WallItem item = mItems.remove(index);
			headersAndPositions = null;
			if(filterList!=null) setFilter(currentFilter); else notifyItemRemoved(index);
			if(isViewTypeHeader(item.getViewType())) {
				//клэнап сохранненых хэдеров
				for(int i = 0;i<stickyRecycler.getStuckHeaders().getChildCount();i++) {
					View view = stickyRecycler.getStuckHeaders().getChildAt(i);
					String tag = (String) view.getTag();
					// Stuck header views carry their position as a string tag, so only a view
					// whose tag equals the removed index is taken out.
					if(tag!=null && String.valueOf(index).equals(tag)) {
						stickyRecycler.getStuckHeaders().removeViewAt(i);
					}
				}
			}
		}
	}

    /**
     * Removes items from the front one at a time, with a removal notice for each, or the filter
     * applied again once while one is set. This empties the caller's list as well.
     */
    public void clearAll() {
        while(mItems.size()>0) {
            mItems.remove(0);
            // Each notice is for position 0 because the remaining items have already shifted up
            // into that slot.
            if(filterList==null) notifyItemRemoved(0);
        }
        headersAndPositions = null;
        if(filterList!=null) setFilter(currentFilter);
    }
	
	public List<WallItem> getItems() {
		return mItems;
	}
	
	/**
	 * Fragment.getActivity returns null while the fragment is not attached, so holders calling
	 * this then get null.
	 */
	public Context getContext() {
		return mParent.getActivity();
	}

	/**
	 * Forwards the expanded card's position to the hosting fragment.
	 */
	public void cardExpanded(int position) {
        mParent.cardExpanded(position);
	}

    /**
     * Items that match the current filter, or null when no filter is set. Every position-based
     * method reads from this list instead of mItems whenever it is non-null.
     */
    private List<WallItem> filterList;
    
    /**
     * Goes from the first visible position up to and including the last visible one. Every
     * VideosHolder there except the given one is paused and keeps its playback position.
     */
    public void pauseAndSaveAllVideosPositionsExcept(VideosHolder videosHolder) {
        for(int i = layoutManager.findFirstVisibleItemPosition();i<=layoutManager.findLastVisibleItemPosition();i++) {
            if(!getRecyclerView().findViewHolderForAdapterPosition(i).equals(videosHolder)) {
                if(getRecyclerView().findViewHolderForAdapterPosition(i) instanceof VideosHolder) {
                    ((VideosHolder) getRecyclerView().findViewHolderForAdapterPosition(i)).pause();
                    ((VideosHolder) getRecyclerView().findViewHolderForAdapterPosition(i)).savePosition();
                }
            }
        }
    }

    /**
     * Walks the same visible range as pauseAndSaveAllVideosPositionsExcept and calls seekTo on
     * each VideosHolder there other than the one given.
     */
    public void restoreAllVideosPositionsExcept(VideosHolder videosHolder) {
        for(int i = layoutManager.findFirstVisibleItemPosition();i<=layoutManager.findLastVisibleItemPosition();i++) {
            if(!getRecyclerView().findViewHolderForAdapterPosition(i).equals(videosHolder)) {
                if(getRecyclerView().findViewHolderForAdapterPosition(i) instanceof VideosHolder) {
                    ((VideosHolder) getRecyclerView().findViewHolderForAdapterPosition(i)).seekTo();
                }
            }
        }
    }

    /**
     * Matching uses the exact card class, so subclasses are left out. filterList is a snapshot of
     * mItems taken now; addItem, removeItem and clearAll call this again. Stuck header views are
     * removed because a filtered list reports no headers. Null clears the filter.
     */
    public void setFilter(Class<? extends Card> clazz) {
        currentFilter = clazz;
        if(clazz == null) {
            filterList = null;
        } else {
            filterList = new ArrayList<>();
            for(WallItem item : mItems) {
                if(item.getCard().getClass() == clazz) {
                    filterList.add(item);
                }
            }
            // Removes the last child each time, so no index shifts while the container shrinks.
            while(stickyRecycler.getStuckHeaders().getChildCount()>0) {
                stickyRecycler.getStuckHeaders().removeViewAt(stickyRecycler.getStuckHeaders().getChildCount()-1);
            }
            headersAndPositions = null;
        }

        // A full refresh is sent in both branches, because moving between the filtered and
        // unfiltered lists can change every position.
        notifyDataSetChanged();
    }

    public void clearFilter() {
        setFilter(null);
    }

    /**
     * Supplies the first and last visible positions to the two video helpers.
     */
    private final LinearLayoutManager layoutManager;

     public Class<? extends Card> getCurrentFilter() {
         return currentFilter;
     }

    /**
     * Package-visible flag written by getListItemHolder. It holds the setting of the most recently
     * created holder whose case sets it.
     */
    boolean staticImage = false;
}
