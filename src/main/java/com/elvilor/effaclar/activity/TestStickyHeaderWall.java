/*
 * Shows the sticky-header wall layout; reset finishes this instance and launches a new one of the
 * same class, so the screen restarts from its initial state.
 */
package com.elvilor.effaclar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvilor.effaclar.EBaseActivity;
import com.elvilor.effaclar.R;

public class TestStickyHeaderWall extends EBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticky_wall);
    }

    public void reset(View v) {
        finish();
        startActivity(new Intent(this, getClass()));
    }

}
