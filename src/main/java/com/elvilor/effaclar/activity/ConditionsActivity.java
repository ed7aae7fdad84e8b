/*
 * Shows the conditions screen using the shared full-screen text layout. A blue action bar keeps
 * only a title and a back button, both white, above a heading and a body of the lorem ipsum text
 * repeated twice.
 */
package com.elvilor.effaclar.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvilor.effaclar.EBaseActivity;
import com.elvilor.effaclar.R;
import com.elvilor.effaclar.utils.ActionBarDecorator;

public class ConditionsActivity extends EBaseActivity {

    //--------------------------------
    // Class declarations
    //--------------------------------

    private TextView textView;
    private TextView title;

    //--------------------------------
    // Lifecycle
    //--------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_text);

        // Each call returns the decorator, so the title and back views it exposes can be
        // recoloured after the chain.
        ActionBarDecorator decorator = ActionBarDecorator.initialiseActionBar(this, getSupportActionBar())
                .setBackgroundColor(Color.parseColor("#009ee6"))
                .hideAll()
                .showTitle(getString(R.string.conditions_title_abv))
                .showBack();

        decorator.getTitleTextView().setTextColor(Color.WHITE);
        decorator.getBackButton().setColorFilter(Color.WHITE);

        title = (TextView) findViewById(R.id.title);
        textView = (TextView) findViewById(R.id.text);

        title.setText(getString(R.string.conditions_title));
        textView.setText(getString(R.string.lorem_ipsum) + "\n\n" + getString(R.string.lorem_ipsum));
    }

    //--------------------------------
    // Listeners
    //--------------------------------

    @Override
    public void actionBarBack(View v){
        // Calls the inherited back handling directly, which finishes this screen as the system
        // back key would.
        super.onBackPressed();
    }

}
