/*
 * Shows one product as a two-faced card: the front has the upper-cased name and a large image, and
 * the back has the name, a small image and the description. bind fills both faces and sets their
 * background, and setItem unwraps a wall card into the product it passes to bind. Tapping the
 * search control on the front plays two animators together, turning the front away and the back
 * into view. Both details controls open the product's url with an ACTION_VIEW intent. The url
 * field is read when the tap happens, so the link is always the one for the product bound last.
 */
package com.elvilor.effaclar.fragment.product;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.gson.ProductCard;
import com.elvilor.effaclar.gson.products.Product;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.WallItem;
import com.elvilor.effaclar.wall.item.holders.BaseHolder;

public class ProductViewHolder extends BaseHolder {

    /**
     * When true, bind alternates the background by adapter position; when false, both faces always
     * get the light grey shade.
     */
    private final boolean changeBackground;
    private final TextView frontTitle;
    private final TextView backTitle;
    private final ImageView frontImage;
    private final ImageView backImage;
    private final TextView backText;
    private final View front;
    private final View back;
    private final ImageView productSearchFront;
    /**
     * Set on each bind and read only by the details listener at tap time, so a recycled holder
     * opens the link of the product it currently shows.
     */
    private String url;

    /**
     * Delegates with changeBackground set to true, so rows built this way alternate colours.
     */
    public ProductViewHolder(ViewGroup parent, final View itemView, WallAdapter adapter) {
        this(parent, itemView, adapter, true);
    }

    public ProductViewHolder(ViewGroup parent, final View itemView, WallAdapter adapter, boolean changeBackground) {
        super(parent, itemView, adapter);

        this.changeBackground = changeBackground;
        frontTitle = itemView.findViewById(R.id.front_title);
        backTitle = itemView.findViewById(R.id.back_title);
        frontImage = itemView.findViewById(R.id.front_image);
        backImage = itemView.findViewById(R.id.back_image);
        backText = itemView.findViewById(R.id.back_text);
        back = itemView.findViewById(R.id.back);
        front = itemView.findViewById(R.id.front);
        productSearchFront = itemView.findViewById(R.id.product_search_front);
        // Both animators start in the same call, so the front rotates out while the back rotates
        // in; no listener here flips the card back.
        productSearchFront.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AnimatorSet flipOut = (AnimatorSet) AnimatorInflater.loadAnimator(itemView.getContext(),
                        R.animator.card_flip_right_out);
                AnimatorSet flipIn = (AnimatorSet) AnimatorInflater.loadAnimator(itemView.getContext(),
                        R.animator.card_flip_right_in);
                flipOut.setTarget(front);
                flipIn.setTarget(back);
                flipOut.start();
                flipIn.start();
            }
        });

        // One listener instance is shared by the details controls on both faces.
        View.OnClickListener productDetailsListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                itemView.getContext().startActivity(browserIntent);
            }
        };

        itemView.findViewById(R.id.product_details_back).setOnClickListener(productDetailsListener);
        itemView.findViewById(R.id.product_details_front).setOnClickListener(productDetailsListener);
    }

    @Override
    public void setItem(WallItem item) {
        // The card must be a ProductCard; any other card type makes this cast throw
        // ClassCastException.
        ProductCard productCard = (ProductCard) item.getCard();
        bind(productCard.getProduct());
    }

    public void bind(Product product) {
        url = product.url;

        frontTitle.setText(product.name.toUpperCase());
        backTitle.setText(product.name.toUpperCase());

        if (changeBackground) {
            // Even positions get white and odd ones light grey: position 0 is white, 1 grey, 2
            // white. If there is no position, getAdapterPosition gives -1, and -1 % 2 is -1 in
            // Java, so the grey branch runs.
            if (getAdapterPosition() % 2 == 0) {
                front.setBackgroundColor(Color.parseColor("#ffffff"));
                back.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                front.setBackgroundColor(Color.parseColor("#f2f2f2"));
                back.setBackgroundColor(Color.parseColor("#f2f2f2"));
            }
        } else {
            front.setBackgroundColor(Color.parseColor("#f2f2f2"));
            back.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }

        // Drawables are found by name in the app's own package: a gfx of "x" looks up
        // "drawable/x_big" here and "drawable/x_small" below. getIdentifier returns 0 when no
        // drawable has that name.
        String uri = "drawable/" + product.gfx + "_big";
        int imageResource = itemView.getResources().getIdentifier(uri, null, itemView.getContext().getPackageName());
        frontImage.setImageResource(imageResource);
        uri = "drawable/" + product.gfx + "_small";
        imageResource = itemView.getResources().getIdentifier(uri, null, itemView.getContext().getPackageName());
        backImage.setImageResource(imageResource);

        backText.setText(product.description);
    }
}
