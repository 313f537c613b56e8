/*
 * Hosts a single StickerPageFragment for the pack id read from the launching intent. When the
 * fragment reports a tap through the listener callback, it sets that sticker's drawable id as an
 * OK result and finishes.
 */
package org.bratalor.game.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.bratalor.game.R;

/**
 * The app's start: shows the page of the pack given as int extra StickerPageFragment.ARG_PAGE
 * (the first pack when there is none) and returns the chosen sticker's drawable id to its caller.
 */
public class StickerActivity extends FragmentActivity implements StickerPageFragment.OnStickerSelectedListener {

    /**
     * Key under which the result intent carries the chosen drawable id, read back by the caller
     * with getIntExtra.
     */
    public static final String EXTRA_STICKER = "EXTRA_STICKER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            int pack = getIntent().getIntExtra(StickerPageFragment.ARG_PAGE, R.drawable.pack_basketball);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, StickerPageFragment.newInstance(pack))
                    .commit();
        }
    }

    @Override
    public void onStickerSelected(int id) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_STICKER, id));
        finish();
    }
}
