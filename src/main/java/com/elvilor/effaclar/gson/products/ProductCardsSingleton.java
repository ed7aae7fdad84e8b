/*
 * Keeps one process-wide set of product lists read from the bundled products.json asset. init
 * empties every list, reads the asset into one string, parses it with Gson into Product objects
 * and files each into the list whose category equals the localized title of a ProductType.
 * getCards(type) then returns those stored lists, so init must run first or callers get empty
 * lists. getCards(Context) instead parses the asset afresh on each call and touches no stored
 * list.
 */
package com.elvilor.effaclar.gson.products;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvilor.effaclar.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductCardsSingleton implements Serializable {

    /**
     * Created eagerly; getInstance hands out only this instance, so its lists are shared by every
     * caller.
     */
    private static final ProductCardsSingleton cardsSingleton = new ProductCardsSingleton();
    /**
     * Replaced by the whole parsed list in loadDataFromJsonStr, so it also holds products whose
     * category matched no per-category list.
     */
    private List<Product> allProductsCards = new ArrayList<>();
    private List<Product> hygieneCards = new ArrayList<>();
    private List<Product> severeImperfectionsAndBlockedPores = new ArrayList<>();
    private List<Product> irregularSkin = new ArrayList<>();
    private List<Product> shine = new ArrayList<>();
    private List<Product> weakenedSkin = new ArrayList<>();
    private List<Product> blackHeads = new ArrayList<>();

    /**
     * Each constant carries a string resource id whose resolved text is what loadDataFromJsonStr
     * compares with a product's category, so matching follows the device's current string
     * resources.
     */
    public enum ProductType {
        ALLPRODUCTS(R.string.all_products),
        HYGIENE(R.string.hygeine_title),
        SEVERE_IMPERFECTIONS_AND_BLOCKED_PORES(R.string.imperfections_title),
        SHINE(R.string.shine_title),
        WEAKENED_SKIN(R.string.weakened_title),
        BLACK_HEADS(R.string.black_heads);

        private final int title;

        ProductType(int title) {
            this.title = title;
        }

        public String getTitle(Context context) {
            return context.getString(title);
        }
    }

    private ProductCardsSingleton() {}

    public static ProductCardsSingleton getInstance() {
        return cardsSingleton;
    }

    /**
     * The lists are cleared first so a second call replaces rather than appends; if reading the
     * asset throws, the IOException propagates and the lists stay empty.
     */
    public void init(Context context) throws IOException {
        allProductsCards.clear();
        hygieneCards.clear();
        severeImperfectionsAndBlockedPores.clear();
        irregularSkin.clear();
        shine.clear();
        weakenedSkin.clear();
        blackHeads.clear();
        try {
            String jsonTxt = getProductJsonText(context);
            loadDataFromJsonStr(context, jsonTxt);
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Lines are joined without separators, which keeps JSON valid because line breaks only
     * separate tokens; the reader is closed in the finally block even when a read fails.
     */
    private String getProductJsonText(Context context) throws IOException {

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open("products.json"), "UTF-8"));

        String jsonTxt = "";

        // do reading, usually loop until end of file reading
        try {
            String mLine = reader.readLine();
            while (mLine != null) {
                jsonTxt += mLine;
                mLine = reader.readLine();
            }
        } finally {
            reader.close();
        }
        return jsonTxt;
    }

    /**
     * The TypeToken carries the generic List<Product> type that Gson needs. Each product lands in
     * at most one category list, the first ProductType whose title equals its category exactly,
     * including case.
     */
    private void loadDataFromJsonStr(Context context, String jsonTxt) throws IOException {
        Gson gson = new Gson();
        List<Product> products = gson.fromJson(jsonTxt, new TypeToken<List<Product>>() {}.getType());
        for (Product product : products) {
            if (product.category.equals(ProductType.HYGIENE.getTitle(context))) {
                hygieneCards.add(product);
            } else if (product.category.equals(ProductType.SEVERE_IMPERFECTIONS_AND_BLOCKED_PORES.getTitle(context))) {
                severeImperfectionsAndBlockedPores.add(product);
            } else if (product.category.equals(ProductType.SHINE.getTitle(context))) {
                shine.add(product);
            } else if (product.category.equals(ProductType.WEAKENED_SKIN.getTitle(context))) {
                weakenedSkin.add(product);
            } else if (product.category.equals(ProductType.BLACK_HEADS.getTitle(context))) {
                blackHeads.add(product);
            }
        }
        // The parsed list itself is stored, not a copy.
        allProductsCards = products;
    }

    public List<Product> getHygieneCards() {
        return hygieneCards;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter the shared state;
     * ALLPRODUCTS gives the full parsed list, and a null type makes the switch throw
     * NullPointerException.
     */
    public List<Product> getCards(ProductType type) {
        List<Product> listOfProducts = null;
        switch (type) {
            case HYGIENE:
                listOfProducts = hygieneCards;
                break;
            case SEVERE_IMPERFECTIONS_AND_BLOCKED_PORES:
                listOfProducts = severeImperfectionsAndBlockedPores;
                break;
            case SHINE:
                listOfProducts = shine;
                break;
            case WEAKENED_SKIN:
                listOfProducts = weakenedSkin;
                break;
            case BLACK_HEADS:
                listOfProducts = blackHeads;
                break;
            case ALLPRODUCTS:
                listOfProducts = allProductsCards;
                break;
        }
        return listOfProducts;
    }

    /**
     * Reads and parses the asset again on every call and returns a new list, independent of init.
     */
    public List<Product> getCards(Context context) throws IOException {
        String jsonTxt = getProductJsonText(context);
        return new Gson().fromJson(jsonTxt, new TypeToken<List<Product>>() {}.getType());
    }
}
