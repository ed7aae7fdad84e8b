package com.elvilor.effaclar.wall;

import android.content.Context;

import com.elvilor.effaclar.gson.Card;
import com.elvilor.effaclar.gson.CardsSingleton;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.wall.item.WallItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton, created on the first getInstance call.
 */
public class WallManager {

	private static WallManager _this;

	private WallManager() {

	}

	private boolean DEBUG = false;

	public static WallManager getInstance() {
		if (_this == null)
			_this = new WallManager();

		return _this;
	}

	/**
	 * Returns a new list on every call. With no profile, the complete-your-profile card comes
	 * first. In DEBUG mode only, test cards whose getWallItemClass is null are skipped.
	 */
	public List<WallItem> getItems(Context mContext, Profile user) {
		List<WallItem> redValue = new ArrayList<>();

		if(DEBUG) {
			for(Card card : CardsSingleton.getInstance().getTestWall()) {
                WallItem WallItem = card.getWallItemClass();
                if(WallItem!=null) {
                    redValue.add(WallItem);
                }
			}
		} else {

            if (user == null){
                redValue.add(CardsSingleton.getInstance().getCompleteYourProfileCard().getWallItemClass());
            }

            List<Card> cards = CardsSingleton.getInstance().getCardsForToday(mContext, user);
            for (Card card : cards) {
                WallItem WallItem = card.getWallItemClass();
                redValue.add(WallItem);
            }
        }

		return redValue;
	}
}
