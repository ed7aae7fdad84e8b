/*
 * Base for every wall entry: it holds the card it shows, fixed at construction, and leaves each
 * subclass to name its view type id. Because the class is Serializable, serializing an item also
 * serializes its card.
 */
package com.elvilor.effaclar.wall.item;

import com.elvilor.effaclar.gson.Card;

import java.io.Serializable;

public abstract class WallItem<T extends Card> implements Serializable {

    private final T card;

    public WallItem(T card) {
        this.card = card;
    }

    public T getCard() {
        return card;
    }

    abstract public int getViewType();
}
