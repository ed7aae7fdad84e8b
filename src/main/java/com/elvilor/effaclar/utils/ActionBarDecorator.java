/*
 * Sets up an ActionBar to show only an inflated titlebar layout, then toggles which of that
 * layout's children are visible. initialiseActionBar is the only way to get an instance and fills
 * both fields. The show methods each return the decorator so they can be chained, usually after
 * hideAll so that only the chosen items stay visible. The getters hand out single views so callers
 * can attach listeners or change text.
 */
package com.elvilor.effaclar.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvilor.effaclar.R;

/**
 * Defines some helper functions to decorate the custom view of an ActionBar
 */
public class ActionBarDecorator {
    private ActionBar mActionBar;

    private ViewGroup mCustomView;

    private ActionBarDecorator() {

    }

    /**
     * Turns off the home icon and the built-in title so the custom view is the bar's only content,
     * then attaches that view at MATCH_PARENT in both directions.
     */
    public static ActionBarDecorator initialiseActionBar(Context context, ActionBar actionBar) {
        ActionBarDecorator decorator = new ActionBarDecorator();
        decorator.mActionBar = actionBar;
        decorator.mActionBar.setDisplayShowHomeEnabled(false);
        decorator.mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(context);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        // The view is inflated with no parent, so the root's layout parameters from the XML are
        // not applied; the explicit ActionBar.LayoutParams above size it instead.
        decorator.mCustomView = (ViewGroup) mInflater.inflate(R.layout.titlebar, null);
        decorator.mActionBar.setCustomView(decorator.mCustomView, layoutParams);
        decorator.mActionBar.setDisplayShowCustomEnabled(true);
        return decorator;
    }


    /**
     * Uses INVISIBLE rather than GONE, so hidden items keep their space and the visible ones do
     * not shift. Only direct children of the root are touched.
     */
    public ActionBarDecorator hideAll() {
        for (int i = 0; i < mCustomView.getChildCount(); ++i) {
            mCustomView.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        return this;
    }

    public ActionBarDecorator showHamburger() {
        mCustomView.findViewById(R.id.ab_hamburger).setVisibility(View.VISIBLE);
        return this;
    }

    public ActionBarDecorator showHeader() {
        mCustomView.findViewById(R.id.ab_header).setVisibility(View.VISIBLE);
        return this;
    }

    public ActionBarDecorator showAddDays() {
        if(!"real".equals("real")) {
            mCustomView.findViewById(R.id.ab_add_half_day).setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ActionBarDecorator showSettings() {
        mCustomView.findViewById(R.id.settings).setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The view is looked up on each call. showBack goes through this getter too, so a listener set
     * on the returned button applies to the button it makes visible.
     */
    public ImageButton getBackButton() {
        return (ImageButton) mCustomView.findViewById(R.id.ab_back);
    }

    public ActionBarDecorator showBack() {
        getBackButton().setVisibility(View.VISIBLE);
        return this;
    }

    public ImageButton getCloseButton() {
        return (ImageButton) mCustomView.findViewById(R.id.ab_close);
    }

    public ActionBarDecorator showClose() {
        getCloseButton().setVisibility(View.VISIBLE);
        return this;
    }

    public TextView getTitleTextView() {
        return (TextView) mCustomView.findViewById(R.id.ab_header_text);
    }

    /**
     * Sets text and visibility together. getTitleTextView can change the text later without
     * touching visibility.
     */
    public ActionBarDecorator showTitle(String title) {
        TextView tv = getTitleTextView();
        tv.setText(title);
        tv.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionBarDecorator showOK() {
        getOkButton().setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * avatarId is a drawable resource id handed to setImageResource.
     */
    public ActionBarDecorator showAvatar(int avatarId) {
        ImageView imageView = (ImageView)mCustomView.findViewById(R.id.avatar);
        imageView.setImageResource(avatarId);
        imageView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Colours both the custom view and the ActionBar itself, so the bar's own background matches
     * the custom view.
     */
    public ActionBarDecorator setBackgroundColor(int color) {
        mCustomView.setBackgroundColor(color);
        mActionBar.setBackgroundDrawable(new ColorDrawable(color));
        return this;
    }

    public ActionBarDecorator showLeftText(String text) {
        TextView tv = (TextView) mCustomView.findViewById(R.id.left_text);
        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
        return this;
    }

    public TextView getOkButton() {
        return (TextView) mCustomView.findViewById(R.id.ab_ok);
    }

    public ActionBarDecorator showSelfie() {
        if("real".equals("real")) {
            mCustomView.findViewById(R.id.selfie).setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ActionBarDecorator showBin() {
        mCustomView.findViewById(R.id.bin).setVisibility(View.VISIBLE);
        return this;
    }
}
