/*
 * Lets the user pick a treatment product and a time of day on two three-item carousels, shows a
 * duration estimate for the pair, and writes the choice back to the Profile. onCreateView builds
 * label and drawable-ID lists in matching order, wires the arrow buttons and touch forwarding,
 * then calls setupCarousel. setupCarousel rotates the lists so the profile's saved choice comes
 * first and loads them into both carousels. A shared position listener keeps currProduct and
 * currTimeOfDay and the duration text in step with the carousels. storeFromCarousel reads those
 * two fields, so it must run only after setupCarousel has set them.
 */
package com.elvilor.effaclar.fragment.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.fragment.BaseFragment;
import com.elvilor.effaclar.gson.UserHistorySingleton;
import com.elvilor.effaclar.model.profile.DermatologistMedicine;
import com.elvilor.effaclar.model.profile.MedicineFrequency;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;
import com.melrotia.carousel.controls.Carousel;
import com.melrotia.carousel.controls.CarouselItem;

import java.util.ArrayList;
import java.util.List;

public class TreatmentSelectionFragment extends BaseFragment {

	/**
	 * Parallel to productDrawableIds: index i in one list matches index i in the other, and
	 * setupCarousel rotates both in the same steps to keep that.
	 */
	private ArrayList<String> productsStrings;
	private TextView durationText;
	private Carousel productsCarousel;
	private Carousel timeOfDayCarousel;
	/**
	 * Parallel to timeOfDayDrawableIds in the same way as the product lists.
	 */
	private ArrayList<String> timeOfDayStrings;
	/**
	 * Label of the product now selected; setupCarousel and the position listener set it, and
	 * storeFromCarousel maps it back to an enum by string comparison.
	 */
	private String currProduct;
	private String currTimeOfDay;
	private int timeOfDayInd;
	private int productInd;
	private View leftArrow1;
	private View leftArrow2;
	private View rightArrow1;
	private View rightArrow2;
	private ArrayList<Integer> timeOfDayDrawableIds;
	private ArrayList<Integer> productDrawableIds;

	/**
	 * Only delegates to the default factory; both carousels' adapters are given this instance.
	 */
	Carousel.CarouselItemFactory carouselFactory = new Carousel.DefaultCarouselItemFactory() {

		public CarouselItem createCarouselItem(Context mContext, int index, Bitmap bitmap, String text, Drawable drawable,
				int mCarouselLayoutId, int mCarouselImageId, int mCarouselTextId)
		{

			return super.createCarouselItem(mContext, index, bitmap, text, drawable, mCarouselLayoutId,
					mCarouselImageId, mCarouselTextId);
		}
	};

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.treatment_selection, container, false);

		Profile profile = Profile.getProfile(getActivity());

		leftArrow1 = v.findViewById(R.id.left_arrow_1);
		rightArrow1 = v.findViewById(R.id.right_arrow_1);
		leftArrow2 = v.findViewById(R.id.left_arrow_2);
		rightArrow2 = v.findViewById(R.id.right_arrow_2);

		productsStrings = new ArrayList<>();
		productsStrings.add(getString(R.string.treatment_cream));
		productsStrings.add(getString(R.string.treatment_both));
		productsStrings.add(getString(R.string.treatment_antibiotics));

		timeOfDayStrings = new ArrayList<>();
		timeOfDayStrings.add(getString(R.string.treatment_evenings));
		timeOfDayStrings.add(getString(R.string.treatment_both_times));
		timeOfDayStrings.add(getString(R.string.treatment_mornings));

		durationText = v.findViewById(R.id.duration_text);

		productsCarousel = v.findViewById(R.id.carousel_product);

		// Steps the selection backward and wraps from 0 to 2, which assumes exactly three items:
		// position 1 goes to 0, and position 0 goes to 2.
		rightArrow1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentCarouselPosition = productsCarousel.getSelectedPosition();
				int newPos;
				if (currentCarouselPosition == 0)
				{
					newPos = 2;
				}
				else {
					newPos = currentCarouselPosition - 1;
				}
				productsCarousel.setSelection(newPos, true);
			}
		});
		// Steps forward and wraps from 2 to 0, the mirror of the right arrow.
		leftArrow1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentCarouselPosition = productsCarousel.getSelectedPosition();
				int newPos;
				if (currentCarouselPosition == 2)
				{
					newPos = 0;
				}
				else {
					newPos = currentCarouselPosition + 1;
				}
				productsCarousel.setSelection(newPos, true);
			}
		});
		// timeOfDayCarousel is assigned only further down, but the click handlers read the field
		// when clicked, by which time onCreateView has set it.
		rightArrow2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentCarouselPosition = timeOfDayCarousel.getSelectedPosition();
				int newPos;
				if (currentCarouselPosition == 0)
				{
					newPos = 2;
				}
				else {
					newPos = currentCarouselPosition - 1;
				}
				timeOfDayCarousel.setSelection(newPos, true);
			}
		});
		leftArrow2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentCarouselPosition = timeOfDayCarousel.getSelectedPosition();
				int newPos;
				if (currentCarouselPosition == 2)
				{
					newPos = 0;
				}
				else {
					newPos = currentCarouselPosition + 1;
				}
				timeOfDayCarousel.setSelection(newPos, true);
			}
		});

		timeOfDayCarousel = v.findViewById(R.id.carousel_posologie);
		// Touches on the carousel's grandparent are forwarded to the carousel and consumed, so a
		// swipe anywhere in that wider area turns the carousel.
		View carouselParent = (View) productsCarousel.getParent().getParent();
		carouselParent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				productsCarousel.dispatchTouchEvent(event);
				return true;
			}
		});

		productsCarousel.getImageAdapter().setCarouselItemFactory(carouselFactory);
		productsCarousel.setCarouselChangedPositionListener(new MyCarouselChangedPositionListener(productsCarousel, v
				.findViewById(R.id.carousel_1_text)));

		timeOfDayCarousel.setCarouselChangedPositionListener(new MyCarouselChangedPositionListener(timeOfDayCarousel, v
				.findViewById(R.id.carousel_2_text)));
		timeOfDayCarousel.getImageAdapter().setCarouselItemFactory(carouselFactory);
		carouselParent = (View) timeOfDayCarousel.getParent().getParent();
		carouselParent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				timeOfDayCarousel.dispatchTouchEvent(event);
				return true;
			}
		});
		// Same order as the label lists above: cream with tube_large, both with pill_and_tube,
		// antibiotics with pill.
		productDrawableIds = new ArrayList<>();
		productDrawableIds.add(R.drawable.tube_large);
		productDrawableIds.add(R.drawable.pill_and_tube);
		productDrawableIds.add(R.drawable.pill);
		timeOfDayDrawableIds = new ArrayList<>();
		timeOfDayDrawableIds.add(R.drawable.evenings);
		timeOfDayDrawableIds.add(R.drawable.day_and_night);
		timeOfDayDrawableIds.add(R.drawable.mornings);
		// Must come after both ID lists are filled, since setupCarousel rotates them and builds
		// the drawables from them.
		setupCarousel(profile);
		return v;
	}

	/**
	 * Finds each label through its drawable's index, so the lookup stays correct after rotation.
	 * pill gives 1, tube_large 2, pill_and_tube 3, and day_and_night doubles it: both products
	 * with mornings and evenings gives 3 × 2, shown as "6 MIN.". A label matching none stays at 0.
	 */
	private void showDurationFromCarousel() {
		int time = 0;

		if (currProduct.equals(productsStrings.get(productDrawableIds.indexOf(R.drawable.pill))))
		{
			time++;
		}
		else if (currProduct.equals(productsStrings.get(productDrawableIds.indexOf(R.drawable.pill_and_tube))))
		{
			time+=3;
		}
		else if (currProduct.equals(productsStrings.get(productDrawableIds.indexOf(R.drawable.tube_large))))
		{
			time+=2;
		}
		if (currTimeOfDay.equals(timeOfDayStrings.get(timeOfDayDrawableIds.indexOf(R.drawable.day_and_night))))
		{
			time *= 2;
		}
		durationText.setText(time + " MIN.");
	}


	public void setupCarousel(Profile profile)
	{
		Drawable[] timeOfDayDrawables;
		Drawable[] productDrawables;
		MedicineFrequency freq = profile.getOverallFrequency();
		DermatologistMedicine medicine = profile.getDermatologistMedicine();
		// The lists are rotated only when both frequency and medicine are set and not NOTHING;
		// otherwise they keep their built order.
		if (freq != MedicineFrequency.NOTHING && freq != null && medicine != DermatologistMedicine.NOTHING && medicine != null)
		{
			int id = 0;
			switch (medicine)
			{
				case ANTIBIOTIC:
					id = R.drawable.pill;
					break;
				case CREME:
					id = R.drawable.tube_large;
					break;
				case BOTH:
					id = R.drawable.pill_and_tube;
					break;
			}
			// Rotate the items until the profile's choice comes first
			while (productDrawableIds.get(0) != id) {
				// Moving the last item to the front keeps the cyclic order. For pill, [tube_large,
				// pill_and_tube, pill] becomes [pill, tube_large, pill_and_tube] in one step, and
				// the label list is moved the same way so the two stay aligned.
				int i = productDrawableIds.remove(productDrawableIds.size() - 1);
				productDrawableIds.add(0, i);
				String s = productsStrings.remove(productsStrings.size() - 1);
				productsStrings.add(0, s);
			}
			id = 0;
			switch (freq)
			{
				case MORNING:
					id = R.drawable.mornings;
					break;
				case EVENING:
					id = R.drawable.evenings;
					break;
				case MORNING_AND_EVENING:
					id = R.drawable.day_and_night;
					break;
			}
			// For mornings, [evenings, day_and_night, mornings] becomes [mornings, evenings,
			// day_and_night] in one pass.
			while (timeOfDayDrawableIds.get(0) != id) {
				int i = timeOfDayDrawableIds.remove(timeOfDayDrawableIds.size() - 1);
				timeOfDayDrawableIds.add(0, i);
				String s = timeOfDayStrings.remove(timeOfDayStrings.size() - 1);
				timeOfDayStrings.add(0, s);
			}
		}

		// Built after rotation, so the images follow the reordered labels.
		productDrawables = intArrayToDrawableArray(productDrawableIds);
		timeOfDayDrawables = intArrayToDrawableArray(timeOfDayDrawableIds);

		productsCarousel.reInitialiseAdapter();
		// The array size of 3 matches the fixed three items per carousel. Index 0 is the item
		// shown first, which after rotation is the profile's choice.
		productsCarousel.getImageAdapter().setImages(productDrawables, productsStrings.toArray(new String[3]), false);
		currProduct = productsStrings.get(0);

		timeOfDayCarousel.reInitialiseAdapter();
		timeOfDayCarousel.getImageAdapter().setImages(timeOfDayDrawables, timeOfDayStrings.toArray(new String[3]), false);
		currTimeOfDay = timeOfDayStrings.get(0);

		// Each carousel fades out, is set to item 0, refreshes its label and the duration through
		// the listener, and fades back in.
		flashInOutCarousel(productsCarousel, 0);
		flashInOutCarousel(timeOfDayCarousel, 0);
	}

	/**
	 * Maps the selected labels back to enums by comparing them with the resource strings; an
	 * unmatched label leaves the value null. The profile is changed and saved only when the
	 * medicine or the overall frequency differs. Antibiotic and creme frequencies both get the one
	 * chosen frequency, and the half-day offset is recomputed from the stored initial date and the
	 * current time of day.
	 */
	public void storeFromCarousel(Profile profile) {
		DermatologistMedicine medicine = null;
		if (currProduct.equals(getString(R.string.treatment_cream)))
		{
			medicine = DermatologistMedicine.CREME;
		}
		else if (currProduct.equals(getString(R.string.treatment_antibiotics)))
		{
			medicine = DermatologistMedicine.ANTIBIOTIC;
		}
		else if (currProduct.equals(getString(R.string.treatment_both)))
		{
			medicine = DermatologistMedicine.BOTH;
		}

		MedicineFrequency frequency = null;
		if (currTimeOfDay.equals(getString(R.string.treatment_mornings)))
		{
			frequency = MedicineFrequency.MORNING;
		}
		else if (currTimeOfDay.equals(getString(R.string.treatment_evenings)))
		{
			frequency = MedicineFrequency.EVENING;
		}
		else if (currTimeOfDay.equals(getString(R.string.treatment_both_times)))
		{
			frequency = MedicineFrequency.MORNING_AND_EVENING;
		}
		
		if (frequency != profile.getOverallFrequency()
				|| medicine != profile.getDermatologistMedicine())
		{
			profile.setDermatologistMedicine(medicine);
			profile.setAntibioticFrequency(frequency);
			profile.setCremeFrequency(frequency);

			profile.setHalfDayOffset(UserHistorySingleton.getHalfDayIndex(SharedPreferencesUtils.getInitialDate(getActivity()), DateUtils.getTimeOfDay()));
			profile.save(getActivity());
		}
	}
	/**
	 * Runs a 250 ms fade-out and then a 250 ms fade-in. Between them the selection is set and the
	 * change listener is called directly with the adapter's view for the selected position, so the
	 * label, the current choice and the duration match the item now at the front.
	 */
	private void flashInOutCarousel(final Carousel carousel, final int selection) {
		carousel.clearAnimation();
		AlphaAnimation fade_in = new AlphaAnimation(0, 1f);
		fade_in.setDuration(250);
		fade_in.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				carousel.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				carousel.setVisibility(View.VISIBLE);

			}

		});
		AlphaAnimation fade_out = new AlphaAnimation(1, 0f);
		fade_out.setDuration(250);
		fade_out.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				carousel.setSelection(selection, true);
				carousel.mChangeListener.onNewPosition((CarouselItem) carousel.getImageAdapter()
						.getView(carousel.getSelectedPosition(), null, null));
				// Hidden until fade_in starts, whose start callback makes it visible again, so the
				// fully faded carousel does not flash back at full opacity.
				carousel.setVisibility(View.INVISIBLE);
				carousel.startAnimation(fade_in);
			}

		});
		carousel.startAnimation(fade_out);
	}
	
	 /**
	  * Converts only the first three IDs. A shorter list makes List.get throw, and extra entries
	  * are ignored.
	  */
	 private Drawable[] intArrayToDrawableArray(List<Integer> arr) {
		 return new Drawable[]{
				 getResources().getDrawable(arr.get(0)),
				 getResources().getDrawable(arr.get(1)),
				 getResources().getDrawable(arr.get(2)),
		 };
	 }

	/**
	 * One class serves both carousels; the two are told apart by comparing view IDs with the
	 * fragment's carousel fields.
	 */
	private class MyCarouselChangedPositionListener extends Carousel.CarouselChangedPositionListener
	{
		private final Carousel carousel;
		private final TextView textView;

		public MyCarouselChangedPositionListener(Carousel carousel, TextView textView) {
			this.carousel = carousel;
			this.textView = textView;
		}

		@Override
		public void onNewPosition(CarouselItem item) {
			textView.setText(item.getName());
			if (carousel.getId() == productsCarousel.getId())
			{
				currProduct = item.getName();
				// The index is taken in the rotated list, so it is a position in the current
				// order, not the build order.
				productInd = productsStrings.indexOf(item.getName());
			}
			else if (carousel.getId() == timeOfDayCarousel.getId())
			{
				currTimeOfDay = item.getName();
				timeOfDayInd = timeOfDayStrings.indexOf(item.getName());
			}
			// Recomputed after either carousel changes, because the duration depends on both
			// current values.
			showDurationFromCarousel();
		}

		@Override
		public void onChangedPosition(CarouselItem item) {
			// The angle is folded into a distance of 0–180 degrees from the front. Since 1.4166666
			// is 255/180, alpha is that distance divided by 180, scaled by 0.8. At 90 degrees that
			// gives 0.5 × 0.8 = 0.4, so the image alpha is 0.6; at 180 degrees the image alpha is
			// 0.2.
			float tmpAngle = productsCarousel.calculateAngleMinusOffset(item.getCurrentAngle());
			float alphaUnit = 1.4166666f;
			if (tmpAngle > 180.0f)
			{
				tmpAngle = 360.0f - tmpAngle;
			}
			float alpha = tmpAngle / 255.0f * alphaUnit;
			alpha *= 0.8;
			if (alpha > 1.0f)
			{
				alpha = 1.0f;
			}
			item.findViewById(R.id.item_image).setAlpha(1.0f - alpha);
		}
	};
}
