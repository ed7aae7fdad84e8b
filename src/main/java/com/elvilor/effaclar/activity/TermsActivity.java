/*
 * Terms screen: a blue action bar with a white title and back arrow above a full-screen text view
 * filled from string resources. The action bar back button leaves the screen just as the system
 * back key does.
 */
package com.elvilor.effaclar.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvilor.effaclar.EBaseActivity;
import com.elvilor.effaclar.R;
import com.elvilor.effaclar.utils.ActionBarDecorator;

public class TermsActivity extends EBaseActivity {

    private TextView title;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_text);

        ActionBarDecorator decorator = ActionBarDecorator.initialiseActionBar(this, getSupportActionBar())
                .setBackgroundColor(Color.parseColor("#009ee6"))
                .hideAll()
                .showTitle(getString(R.string.terms_title))
                .showBack();
        decorator.getTitleTextView().setTextColor(Color.WHITE);
        decorator.getBackButton().setColorFilter(Color.WHITE);

        this.title = (TextView)findViewById(R.id.title);
        this.textView = (TextView)findViewById(R.id.text);

        // The body shows the same resource string twice, separated by a blank line.
        textView.setText(getString(R.string.lorem_ipsum) + "\n\n" + getString(R.string.lorem_ipsum));
        // The title is upper-cased using the default locale.
        title.setText(getString(R.string.terms_title).toUpperCase());
    }

    @Override
    public void actionBarBack(View back) {
        super.onBackPressed();
    }
}
