package com.elvilor.effaclar.fragment.product;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.gson.products.Product;
import com.elvilor.effaclar.gson.products.ProductCardsSingleton;

import java.util.List;

/**
 * One page of the product screen: the products of one category, each drawn by ProductViewHolder
 * (a card that flips to its back and opens the product's page), or a notice when there are none.
 */
public class ProductCategoryFragment extends Fragment {

    private static final String ARG_TYPE = "product_type";

    public static Fragment newInstance(ProductCardsSingleton.ProductType type) {
        ProductCategoryFragment fragment = new ProductCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product_category, container, false);

        final List<Product> products = loadProducts();

        RecyclerView list = v.findViewById(R.id.product_category_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new RecyclerView.Adapter<ProductViewHolder>() {
            @Override
            public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item, parent, false);
                // Keeps the flip's perspective mild, as for a card seen from a normal distance.
                float distance = 8000 * parent.getResources().getDisplayMetrics().density;
                item.findViewById(R.id.front).setCameraDistance(distance);
                item.findViewById(R.id.back).setCameraDistance(distance);
                // Not a wall row: no WallAdapter.
                return new ProductViewHolder(parent, item, null);
            }

            @Override
            public void onBindViewHolder(ProductViewHolder holder, int position) {
                holder.bind(products.get(position));
            }

            @Override
            public int getItemCount() {
                return products.size();
            }
        });

        v.findViewById(R.id.product_category_empty).setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
        return v;
    }

    /**
     * The category's products, which the splash loaded at start.
     */
    private List<Product> loadProducts() {
        return ProductCardsSingleton.getInstance().getCards(
                (ProductCardsSingleton.ProductType) getArguments().getSerializable(ARG_TYPE));
    }
}
