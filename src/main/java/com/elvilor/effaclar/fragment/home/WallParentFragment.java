/*
 * Hosts the wall of cards, a filter panel and a day-advance action. The wall is a child fragment
 * in the layout; the filter panel is added under the tag "FILTER" to the same child manager, so
 * lookups by that tag find it. The filter button's label carries the filter state: the plain
 * filter string means nothing is filtered, and any other label means the next tap clears the
 * filter. Filter queries from the panel are delegated to the wall fragment.
 */
package com.elvilor.effaclar.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvilor.effaclar.EBaseActivity;
import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.SplashActivity;
import com.elvilor.effaclar.activity.TabbedMainTabbedActivity;
import com.elvilor.effaclar.fragment.FilterFragment;
import com.elvilor.effaclar.fragment.WallFragment;
import com.elvilor.effaclar.gson.Card;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;

public class WallParentFragment extends MainFragment implements FilterFragment.FilterPressed {

	private WallFragment wallFragment;
	private TextView filterText;
	private ImageView filterImage;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wall_parent, container, false);
		if ("real".equals("real")) {
			v.findViewById(R.id.debug_info).setVisibility(View.GONE);
		}

		((TextView) v.findViewById(R.id.today)).setText(DateUtils.getToday() + "");

		wallFragment = (WallFragment) getChildFragmentManager().findFragmentById(R.id.container);
		wallFragment.setupRecycler();

		// Adds the filter panel on the first creation only; when the fragment is recreated, the
		// panel already exists under its tag.
		Fragment f = getChildFragmentManager().findFragmentByTag("FILTER");
		if (f == null)
			wallFragment.getFragmentManager().beginTransaction()
				.add(R.id.filter_placeholder, new FilterFragment(), "FILTER").commit();

		filterText = v.findViewById(R.id.filter_text);
		filterImage = v.findViewById(R.id.filter_image);

		v.findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment f = getChildFragmentManager().findFragmentByTag("FILTER");
				// Opens the panel only when no filter is active and the panel is not showing; any
				// other tap goes to onFilterPressed(null), which closes the panel and shows all
				// cards.
				if (filterText.getText().equals(getString(R.string.filter)) && f == null) {
					//already in normal mode and the filter isnt visible
					wallFragment.getFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.slide_up, R.anim.slide_down).add(R.id.filter_placeholder, new FilterFragment(), "FILTER").commit();
					//switch text after a delay
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							filterText.setText(getString(R.string.view_all_content));
							filterImage.setImageResource(R.drawable.filter_grid);
						}
					}, 400);
				} else {
					onFilterPressed(null);
				}
			}
		});
		return v;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	/**
	 * Scrolls only while the wall fragment is added.
	 */
	public void cardExpanded(int position) {
		if (wallFragment.isAdded())
			wallFragment.getRecycler().smoothScrollToPosition(position);
	}

	@Override
	public synchronized void addHalfDay(final View add) {
		if (add.isEnabled()) {
			add.setEnabled(false);
			// The new offset is saved first, so the restarted app reads it.
			DateUtils.incDateOffset();
			SharedPreferencesUtils.saveOffset(getActivity(), DateUtils.getOffset());
			// The activity is kept here: the fragment may be detached before the task ends.
			final EBaseActivity activity = (EBaseActivity) getActivity();
			new AsyncTask<Object, Object, Object>() {
				@Override
				protected Object doInBackground(Object[] params) {
					SplashActivity.initialiseApp(activity);
					return null;
				}

				@Override
				protected void onPostExecute(Object o) {
					// Once the screen is left, the next start shows the new half day.
					if (!isAdded()) return;
					// Restarts the main screen so it is rebuilt from the reinitialised app state.
					startActivity(new Intent(activity, TabbedMainTabbedActivity.class));
					activity.finish();
				}
			}.execute();
		}
	}



	@Override
	public boolean onFilterPressed(Class<? extends Card> clazz) {
		Fragment f = getChildFragmentManager().findFragmentByTag("FILTER");
		if (f != null) {
			getChildFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
					.remove(f).commit();
		}
		if (clazz == null) {
			filterText.setText(getString(R.string.filter));
			filterImage.setImageResource(R.drawable.filter_filter);
		}
		return wallFragment.filter(clazz);
	}

	@Override
	public int getNumberOfWallCardsForClass(Class<? extends Card> clazz) {
		return wallFragment.getNumberOfCardsFor(clazz);
	}

	@Override
	public int getNumberOfNewWallCardsForClass(Class<? extends Card> clazz) {
		return wallFragment.getNumberOfNewCardsFor(clazz);
	}
}
