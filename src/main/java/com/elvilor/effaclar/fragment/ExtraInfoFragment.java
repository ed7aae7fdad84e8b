package com.elvilor.effaclar.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.gson.products.Product;

/**
 * Pull-up panel that shows a wall card in full: its title and whole text and, for a product card,
 * the product's picture, subtitle and a link to its page. The wall holders fill it with setText,
 * make its view visible and slide it up from the bottom, and hide it again through the close
 * listener they give. Its view starts hidden.
 */
public class ExtraInfoFragment extends Fragment {

    private TextView mTitle;
    private TextView mText;
    private ScrollView mScroll;
    private View mProductBlock;
    private ImageView mProductImage;
    private TextView mProductSubtitle;
    private View mProductLink;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_extra_info, container, false);
        mTitle = (TextView) v.findViewById(R.id.extra_info_title);
        mText = (TextView) v.findViewById(R.id.extra_info_text);
        mScroll = (ScrollView) v.findViewById(R.id.extra_info_scroll);
        mProductBlock = v.findViewById(R.id.extra_info_product);
        mProductImage = (ImageView) v.findViewById(R.id.extra_info_product_image);
        mProductSubtitle = (TextView) v.findViewById(R.id.extra_info_product_subtitle);
        mProductLink = v.findViewById(R.id.extra_info_product_link);

        // Hidden until a card opens it.
        v.setVisibility(View.INVISIBLE);
        return v;
    }

    /**
     * Run by the close control.
     */
    public void setCloseListener(View.OnClickListener listener) {
        getView().findViewById(R.id.extra_info_close).setOnClickListener(listener);
    }

    public void setText(String title, CharSequence text) {
        setText(title, text, null);
    }

    /**
     * Shows a card: its title, its text and, when product is not null, what the product offers
     * (picture, subtitle, link to its page).
     */
    public void setText(String title, CharSequence text, final Product product) {
        mTitle.setText(display(title));
        mText.setText(display(text));

        if (product != null) {
            mProductBlock.setVisibility(View.VISIBLE);
            int image = product.getgfx() == null ? 0 : getResources().getIdentifier(
                    "drawable/" + product.getgfx() + "_big", null, getActivity().getPackageName());
            if (image != 0) {
                mProductImage.setImageResource(image);
                mProductImage.setVisibility(View.VISIBLE);
            } else {
                mProductImage.setImageDrawable(null);
                mProductImage.setVisibility(View.GONE);
            }
            mProductSubtitle.setText(display(product.title));
            mProductSubtitle.setVisibility(isEmpty(product.title) ? View.GONE : View.VISIBLE);

            if (isEmpty(product.url)) {
                mProductLink.setVisibility(View.GONE);
                mProductLink.setOnClickListener(null);
            } else {
                mProductLink.setVisibility(View.VISIBLE);
                mProductLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openUrl(product.url);
                    }
                });
            }
        } else {
            mProductBlock.setVisibility(View.GONE);
            mProductLink.setVisibility(View.GONE);
            mProductLink.setOnClickListener(null);
        }
        mScroll.scrollTo(0, 0);
    }

    private void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.extra_link_error, Toast.LENGTH_SHORT).show();
        }
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Card texts may hold HTML markup, as the wall shows them; plain text keeps its line breaks.
     */
    static CharSequence display(CharSequence text) {
        if (text == null) {
            return "";
        }
        if (text instanceof Spanned) {
            return text;
        }
        String s = text.toString();
        if (s.indexOf('<') >= 0 || s.indexOf('&') >= 0) {
            return Html.fromHtml(s);
        }
        return s;
    }
}
