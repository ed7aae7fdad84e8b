package com.elvilor.effaclar.gson.products;

import java.io.Serializable;

/**
 * One product of the products.json asset. Gson fills the public fields by name.
 */
public class Product implements Serializable {

    public String name;
    public String title;
    public String description;
    /**
     * Must equal one of the category title strings to be listed under that category.
     */
    public String category;
    public String url;
    /**
     * Base name of the product's drawables: gfx + "_big" and gfx + "_small".
     */
    public String gfx;

    public String getgfx() {
        return gfx;
    }
}
