package com.km.gallerywithstickerlibrary.sticker;

import android.content.Intent;

import com.km.gallerywithstickerlibrary.gallery.PickerGridActivity;

import java.util.ArrayList;

/**
 * Stand-in for the maker's sticker picker: offers the app's drawables sticker_1, sticker_2, … and
 * returns the ticked ones as "drawable://<id>" URIs under "StickerpathList".
 */
public class StickerCategoryActivity extends PickerGridActivity {

    @Override
    protected void loadUris() {
        int id;
        for (int i = 1; (id = getResources().getIdentifier("sticker_" + i, "drawable", getPackageName())) != 0; i++) {
            uris.add("drawable://" + id);
        }
    }

    @Override
    protected Intent result(ArrayList<String> tickedUris) {
        return new Intent().putStringArrayListExtra("StickerpathList", tickedUris);
    }
}
