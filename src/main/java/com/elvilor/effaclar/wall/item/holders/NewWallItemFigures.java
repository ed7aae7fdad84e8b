/*
 * Wall row that adds no behavior to NewWallItemSimpleHolder; its constructor only forwards its
 * arguments.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.view.View;
import android.view.ViewGroup;

import com.elvilor.effaclar.wall.WallAdapter;

public class NewWallItemFigures extends NewWallItemSimpleHolder {


    public NewWallItemFigures(ViewGroup viewGroup, View itemView, WallAdapter adapter) {
        super(viewGroup, itemView, adapter);
    }

}
