/*
 * Robolectric tests that launch StickerActivity with or without a pack extra and let the main
 * looper run until the fragment's grid is laid out. They then check the sticker count, Picasso
 * image loading, recreation, the returned result, the column count for given screen sizes and the
 * refusal of a host that lacks the listener. Call grid before reading any children, because rows
 * exist only after the looper has run.
 */
package org.bratalor.game.ui;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.bratalor.game.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {

    /**
     * A null pack leaves the extra out, so the activity falls back to its default pack; setup()
     * drives the activity through create, start and resume.
     */
    private static ActivityController<StickerActivity> start(Integer pack) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (pack != null) {
            intent.putExtra(StickerPageFragment.ARG_PAGE, pack);
        }
        return Robolectric.buildActivity(StickerActivity.class, intent).setup();
    }

    private static RecyclerView grid(Activity activity) {
        // Lays the grid out, twice over: the first pass is with the initial column count.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(20, MILLISECONDS);
        }
        return activity.findViewById(R.id.recyclerView);
    }

    @Test
    public void showsThePackStickersWithPicassoImages() throws InterruptedException {
        ActivityController<StickerActivity> controller = start(R.drawable.pack_graffiti);
        RecyclerView grid = grid(controller.get());

        // The graffiti pack holds five stickers, so index 4 is its last cell, and it is already a
        // laid-out child on the default screen.
        assertEquals(5, grid.getAdapter().getItemCount());
        ImageView cell = grid.getChildAt(4).findViewById(R.id.sticker_image);
        // Picasso decodes on its own threads, then hands the image over on the main looper.
        for (int i = 0; i < 250 && cell.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, MILLISECONDS);
        }
        assertNotNull(cell.getDrawable());

        // After recreate the saved state is non-null, so onCreate skips its add and only the
        // restored fragment remains.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void withoutAPackTheFirstPackIsShown() {
        // 42 is the item count of the basketball pack, the default when no extra is given.
        assertEquals(42, grid(start(null).get()).getAdapter().getItemCount());
    }

    @Test
    public void tappingACellReturnsItsStickerId() {
        StickerActivity activity = start(R.drawable.pack_graffiti).get();

        // Clicks the second cell, which in the graffiti pack maps to watermark271.
        grid(activity).getChildAt(1).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(R.drawable.watermark271,
                shadowOf(activity).getResultIntent().getIntExtra(StickerActivity.EXTRA_STICKER, 0));
    }

    @Test
    @Config(qualifiers = "w420dp-h800dp-xxhdpi")
    public void columnsFitTheScreenWidth() {
        // 1260 px / 150 px = 8.4: eight whole columns.
        RecyclerView grid = grid(start(R.drawable.pack_graffiti).get());
        assertEquals(8, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    @Config(qualifiers = "w40dp-h800dp-mdpi")
    public void aScreenNarrowerThanOneStickerKeepsOneColumn() {
        RecyclerView grid = grid(start(R.drawable.pack_graffiti).get());
        // At mdpi 40 dp is 40 px, less than one 150 px sticker, so the division would give zero;
        // the grid still keeps one column.
        assertEquals(1, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void aHostWithoutTheListenerIsRefused() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // commitNow attaches the fragment synchronously, so the cast failure surfaces inside the
        // lambda, and its message embeds the host's toString.
        ClassCastException e = assertThrows(ClassCastException.class, () -> host.getSupportFragmentManager()
                .beginTransaction().add(StickerPageFragment.newInstance(R.drawable.pack_bmx), null).commitNow());
        assertEquals(host + " must implement OnStickerSelectedListener", e.getMessage());
    }
}
