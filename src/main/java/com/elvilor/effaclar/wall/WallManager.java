/*
 * Builds the list of wall items shown to a user from the cards held by CardsSingleton, through one
 * lazily created WallManager. With DEBUG on, the test wall is used and cards without a wall item
 * are skipped. Otherwise a complete-your-profile item leads the list when no profile is given,
 * followed by today's cards in their given order.
 */
package com.elvilor.effaclar.wall;

import android.content.Context;

import com.elvilor.effaclar.gson.Card;
import com.elvilor.effaclar.gson.CardsSingleton;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.wall.item.WallItem;

import java.util.ArrayList;
import java.util.List;

public class WallManager {

	private static WallManager instance;

	private WallManager() {

	}

	private boolean DEBUG = false;

	public static WallManager getInstance() {
		if (instance == null)
			instance = new WallManager();

		return instance;
	}

	public List<WallItem> getItems(Context context, Profile user) {
		List<WallItem> items = new ArrayList<>();

		if(DEBUG) {
			for(Card card : CardsSingleton.getInstance().getTestWall()) {
                WallItem wallItem = card.getWallItemClass();
                if(wallItem!=null) {
                    items.add(wallItem);
                }
			}
		} else {

            if (user == null){
                items.add(CardsSingleton.getInstance().getCompleteYourProfileCard().getWallItemClass());
            }

            List<Card> cards = CardsSingleton.getInstance().getCardsForToday(context, user);
            for (Card card : cards) {
                items.add(card.getWallItemClass());
            }
        }

		return items;
	}
}
