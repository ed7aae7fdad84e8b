/*
 * Card built in code around a Product. The constructor sets the PRODUCT card type and the id, and
 * the title, message and main text are read from the product's name, title and description, shown
 * under the fixed heading "À DÉCOUVRIR".
 */
package com.elvilor.effaclar.gson;

import com.elvilor.effaclar.gson.products.Product;
import com.elvilor.effaclar.wall.item.ViewType;
import com.elvilor.effaclar.wall.item.WallItem;

public class ProductCard extends Card {
    private Product product;

    /**
     * The product must be non-null, since the text getters and equals dereference it.
     */
    public ProductCard(int id, Product product) {
        setCardType(ViewType.PRODUCT.getId());
        this.product = product;
        this.id = id;
    }

    @Override
    public WallItem getWallItemClass() {
        return new WallItem(this) {
            @Override
            public int getViewType() {
                return ViewType.PRODUCT.getId();
            }
        };
    }

    public Product getProduct() {
        return product;
    }

    @Override
    public CharSequence getMainText() {
        return product.description;
    }

    @Override
    public String getCardTitle() {
        return "À DÉCOUVRIR";
    }

    @Override
    public String getTitle() {
        return product.name;
    }

    @Override
    public String getMessage() {
        return product.title;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Two cards are equal when they have exactly the same class and the same product name,
        // whatever their ids.
        return this.getTitle().equals(((ProductCard) o).getTitle());
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
