/*
 * Shows one page of sticker images as a scrolling grid and reports the tapped sticker to the
 * hosting Activity. The page argument is not an index: it must be one of the pack drawable IDs
 * used as keys in the static table, whose value array gives that page's sticker drawable IDs in
 * display order. newInstance stores the key in the arguments, onCreate reads it, and onCreateView
 * copies the matching IDs into a list for the adapter, which loads each image with Picasso. The
 * grid starts with 7 columns and is resized once, after the first layout, to fit the measured
 * width. A tap goes from the view holder through onStickerSelected to the listener that onAttach
 * takes from the Activity.
 */
package org.bratalor.game.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.bratalor.game.R;

public class StickerPageFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the page key and onCreate reads it back.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Pack drawable resource ID used to look up this page's stickers in stickersIds.
     */
    private int mPage;

    /**
     * Assigned in onCreateView, so it is null before the view exists; the layout listener reads it
     * through this field.
     */
    public RecyclerView recyclerView;

    /**
     * Static and shared by every instance of this fragment; the static block fills it once, when
     * the class loads. SparseArray maps int keys without boxing them, and append still stores
     * correctly if keys arrive out of order, so lookups by get do not depend on the order of the
     * calls below.
     */
    private static final SparseArray<int[]> stickersIds = new SparseArray<>();

    static {
        // Each entry maps a pack drawable to its stickers; the array order is the grid order, so
        // an entry such as watermark76, listed last here, shows last on this page.
        stickersIds.append(R.drawable.pack_basketball,
                new int[]{R.drawable.watermark100, R.drawable.watermark101, R.drawable.watermark102,
                        R.drawable.watermark103, R.drawable.watermark104, R.drawable.watermark105, R.drawable.watermark106,
                        R.drawable.watermark107, R.drawable.watermark108, R.drawable.watermark109, R.drawable.watermark110,
                        R.drawable.watermark111, R.drawable.watermark112, R.drawable.watermark113, R.drawable.watermark114,
                        R.drawable.watermark115, R.drawable.watermark116, R.drawable.watermark117, R.drawable.watermark118,
                        R.drawable.watermark119, R.drawable.watermark120, R.drawable.watermark80, R.drawable.watermark81,
                        R.drawable.watermark82, R.drawable.watermark83, R.drawable.watermark84, R.drawable.watermark85,
                        R.drawable.watermark86, R.drawable.watermark87, R.drawable.watermark88, R.drawable.watermark89,
                        R.drawable.watermark90, R.drawable.watermark91, R.drawable.watermark92, R.drawable.watermark93,
                        R.drawable.watermark94, R.drawable.watermark95, R.drawable.watermark96, R.drawable.watermark97,
                        R.drawable.watermark98, R.drawable.watermark99, R.drawable.watermark76});

        stickersIds.append(R.drawable.pack_basketball_equipment,
                new int[]{R.drawable.watermark350, R.drawable.watermark351, R.drawable.watermark352, R.drawable.watermark353,
                        R.drawable.watermark354, R.drawable.watermark355, R.drawable.watermark356, R.drawable.watermark357,
                        R.drawable.watermark358, R.drawable.watermark359, R.drawable.watermark360, R.drawable.watermark361,
                        R.drawable.watermark362, R.drawable.watermark363});

        stickersIds.append(R.drawable.pack_bmx,
                new int[]{R.drawable.watermark140, R.drawable.watermark141, R.drawable.watermark142, R.drawable.watermark143,
                        R.drawable.watermark144, R.drawable.watermark145, R.drawable.watermark146, R.drawable.watermark147,
                        R.drawable.watermark148, R.drawable.watermark149, R.drawable.watermark150, R.drawable.watermark151,
                        R.drawable.watermark152, R.drawable.watermark153, R.drawable.watermark154, R.drawable.watermark155,
                        R.drawable.watermark156, R.drawable.watermark157, R.drawable.watermark158, R.drawable.watermark159});

        stickersIds.append(R.drawable.pack_dance,
                new int[]{R.drawable.watermark160, R.drawable.watermark161, R.drawable.watermark162, R.drawable.watermark163,
                        R.drawable.watermark164, R.drawable.watermark165});

        stickersIds.append(R.drawable.pack_equipments,
                new int[]{R.drawable.watermark380, R.drawable.watermark381, R.drawable.watermark382, R.drawable.watermark383,
                        R.drawable.watermark384, R.drawable.watermark385, R.drawable.watermark386, R.drawable.watermark387,
                        R.drawable.watermark388, R.drawable.watermark389});

        stickersIds.append(R.drawable.pack_football,
                new int[]{R.drawable.watermark210, R.drawable.watermark211, R.drawable.watermark212, R.drawable.watermark213,
                        R.drawable.watermark214, R.drawable.watermark215, R.drawable.watermark216, R.drawable.watermark217,
                        R.drawable.watermark218, R.drawable.watermark219, R.drawable.watermark220, R.drawable.watermark221,
                        R.drawable.watermark222, R.drawable.watermark223, R.drawable.watermark224, R.drawable.watermark225,
                        R.drawable.watermark226, R.drawable.watermark227, R.drawable.watermark228, R.drawable.watermark229,
                        R.drawable.watermark230, R.drawable.watermark231, R.drawable.watermark232, R.drawable.watermark233,
                        R.drawable.watermark234, R.drawable.watermark235, R.drawable.watermark236, R.drawable.watermark237,
                        R.drawable.watermark238, R.drawable.watermark239, R.drawable.watermark240, R.drawable.watermark241,
                        R.drawable.watermark242, R.drawable.watermark243, R.drawable.watermark244, R.drawable.watermark245,
                        R.drawable.watermark246, R.drawable.watermark247, R.drawable.watermark248, R.drawable.watermark249,
                        R.drawable.watermark250, R.drawable.watermark251, R.drawable.watermark252, R.drawable.watermark253,
                        R.drawable.watermark254, R.drawable.watermark255, R.drawable.watermark256, R.drawable.watermark257,
                        R.drawable.watermark258, R.drawable.watermark259, R.drawable.watermark260, R.drawable.watermark261,
                        R.drawable.watermark262, R.drawable.watermark263, R.drawable.watermark264, R.drawable.watermark265,
                        R.drawable.watermark77});

        stickersIds.append(R.drawable.pack_football_equipment,
                new int[]{R.drawable.watermark400, R.drawable.watermark401, R.drawable.watermark402, R.drawable.watermark403,
                        R.drawable.watermark404, R.drawable.watermark405, R.drawable.watermark406, R.drawable.watermark407,
                        R.drawable.watermark408, R.drawable.watermark409, R.drawable.watermark410, R.drawable.watermark411,
                        R.drawable.watermark412, R.drawable.watermark413, R.drawable.watermark414, R.drawable.watermark415,
                        R.drawable.watermark416, R.drawable.watermark417});

        stickersIds.append(R.drawable.pack_game,
                new int[]{R.drawable.watermark530, R.drawable.watermark531, R.drawable.watermark532, R.drawable.watermark533,
                        R.drawable.watermark534, R.drawable.watermark535, R.drawable.watermark536, R.drawable.watermark537,
                        R.drawable.watermark538});

        stickersIds.append(R.drawable.pack_graffiti,
                new int[]{R.drawable.watermark270, R.drawable.watermark271, R.drawable.watermark272, R.drawable.watermark273,
                        R.drawable.watermark274});

        stickersIds.append(R.drawable.pack_graffiti_equipment,
                new int[]{R.drawable.watermark420, R.drawable.watermark421});

        stickersIds.append(R.drawable.pack_medals,
                new int[]{R.drawable.watermark290, R.drawable.watermark291, R.drawable.watermark292, R.drawable.watermark293,
                        R.drawable.watermark294, R.drawable.watermark295});

        stickersIds.append(R.drawable.pack_parkour,
                new int[]{R.drawable.watermark300, R.drawable.watermark301, R.drawable.watermark302, R.drawable.watermark303,
                        R.drawable.watermark304, R.drawable.watermark305, R.drawable.watermark306, R.drawable.watermark307,
                        R.drawable.watermark308, R.drawable.watermark309, R.drawable.watermark310});

        stickersIds.append(R.drawable.pack_pavillons,
                new int[]{R.drawable.watermark440, R.drawable.watermark441, R.drawable.watermark442, R.drawable.watermark443,
                        R.drawable.watermark444});

        stickersIds.append(R.drawable.pack_people,
                new int[]{R.drawable.watermark40, R.drawable.watermark41, R.drawable.watermark42, R.drawable.watermark43,
                        R.drawable.watermark44, R.drawable.watermark45, R.drawable.watermark46, R.drawable.watermark47,
                        R.drawable.watermark48, R.drawable.watermark49, R.drawable.watermark50, R.drawable.watermark52,
                        R.drawable.watermark53, R.drawable.watermark54, R.drawable.watermark55, R.drawable.watermark56,
                        R.drawable.watermark57, R.drawable.watermark58, R.drawable.watermark59, R.drawable.watermark60,
                        R.drawable.watermark61, R.drawable.watermark62, R.drawable.watermark63, R.drawable.watermark64,
                        R.drawable.watermark65, R.drawable.watermark66, R.drawable.watermark67, R.drawable.watermark68,
                        R.drawable.watermark69, R.drawable.watermark70, R.drawable.watermark71, R.drawable.watermark72,
                        R.drawable.watermark73, R.drawable.watermark74, R.drawable.watermark75});

        stickersIds.append(R.drawable.pack_ping_pong_equipment,
                new int[]{R.drawable.watermark460, R.drawable.watermark461, R.drawable.watermark463, R.drawable.watermark464});

        stickersIds.append(R.drawable.pack_skate,
                new int[]{R.drawable.watermark320, R.drawable.watermark321, R.drawable.watermark322, R.drawable.watermark323,
                        R.drawable.watermark324, R.drawable.watermark325, R.drawable.watermark326, R.drawable.watermark327,
                        R.drawable.watermark328, R.drawable.watermark329, R.drawable.watermark330, R.drawable.watermark331,
                        R.drawable.watermark332, R.drawable.watermark333, R.drawable.watermark334, R.drawable.watermark335,
                        R.drawable.watermark336, R.drawable.watermark337, R.drawable.watermark338, R.drawable.watermark339,
                        R.drawable.watermark340, R.drawable.watermark341, R.drawable.watermark342, R.drawable.watermark343,
                        R.drawable.watermark344, R.drawable.watermark345, R.drawable.watermark346, R.drawable.watermark347});

        stickersIds.append(R.drawable.pack_skate_equipment,
                new int[]{R.drawable.watermark480, R.drawable.watermark481, R.drawable.watermark482, R.drawable.watermark483});

        stickersIds.append(R.drawable.pack_water,
                new int[]{R.drawable.watermark500, R.drawable.watermark501, R.drawable.watermark502, R.drawable.watermark503,
                        R.drawable.watermark504, R.drawable.watermark505});
    }

    /**
     * The page key goes into the arguments Bundle rather than a constructor parameter because the
     * system rebuilds fragments with the no-argument constructor and restores their arguments.
     */
    public static StickerPageFragment newInstance(int page) {

        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);

        StickerPageFragment fragment = new StickerPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without newInstance, getArguments returns null and this throws. If the key is absent
        // from the arguments, getInt gives 0, and because 0 is not a key in stickersIds,
        // onCreateView then fails on the null lookup.
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_page, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);

        // Seven columns serve only until the global layout listener below replaces them with a
        // count based on the real width.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 7);

        recyclerView.setLayoutManager(layoutManager);

        // The RecyclerView's measured width is still 0 when this method runs, so the column count
        // has to wait until the first layout pass.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so it runs once; otherwise it would run after
                // every later layout, including the one that requestLayout triggers below.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Fit as many sticker columns as the measured width allows
                int viewWidth = recyclerView.getMeasuredWidth();
                // getDimension returns the dimension already converted to pixels as a float, so
                // the units match getMeasuredWidth. It needs the fragment to be attached, because
                // getActivity is used directly.
                float cardViewWidth = getActivity().getResources().getDimension(R.dimen.sticker_layout_width);
                // The int width is divided by a float dimension in pixels, so this is real
                // division and floor drops the partial column. For example, 1080 px / 150 px =
                // 7.2, giving 7 columns. A width narrower than one sticker still gets one column.
                int newSpanCount = Math.max(1, (int) Math.floor(viewWidth / cardViewWidth));
                layoutManager.setSpanCount(newSpanCount);
                // Asks for another layout pass so the existing items are rearranged into the new
                // number of columns.
                layoutManager.requestLayout();
            }
        });


        // Looks up the page's array and boxes its IDs into a List, the form the adapter takes. The
        // list is sized to the array length, so 42 IDs give a list of 42. If mPage is not a key,
        // get returns null and .length throws here.
        List<Integer> stickers = new ArrayList<>(stickersIds.get(mPage).length);
        for (int i : stickersIds.get(mPage)) {
            stickers.add(i);
        }

        // The adapter gets its own list copy; the static arrays are never handed to it.
        recyclerView.setAdapter(new StickersAdapter(stickers, getContext()));


        return view;
    }

    // Container Activity must implement this interface
    public interface OnStickerSelectedListener {
        /**
         * Receives the drawable resource ID of the tapped sticker, the same ID that was used to
         * load its image.
         */
        void onStickerSelected(int id);
    }

    /**
     * Set in onAttach and not cleared anywhere in this class; onStickerSelected relies on it being
     * non-null.
     */
    OnStickerSelectedListener callback;

    /**
     * Casting at attach time makes a host that does not implement the listener fail at once, with
     * a message naming the Activity, instead of failing on the first tap.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (OnStickerSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnStickerSelectedListener");
        }
    }

    /**
     * Called only from the view holders' click listener; it forwards the ID to the Activity set in
     * onAttach.
     */
    private void onStickerSelected(int id) {
        callback.onStickerSelected(id);
    }

    /**
     * Inner, not static, so its view holders can call the fragment's private onStickerSelected.
     */
    class StickersAdapter extends RecyclerView.Adapter<StickersAdapter.StickerViewHolder> {
        private final List<Integer> stickerIds;
        private final Context context;
        private final LayoutInflater layoutInflater;

        StickersAdapter(@NonNull List<Integer> stickerIds, @NonNull Context context) {
            this.stickerIds = stickerIds;
            this.context = context;
            // The inflater is created once from the context and reused for every view holder.
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public StickerViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // attachToRoot is false because the RecyclerView adds and removes item views itself;
            // the parent is passed only so the layout params are built correctly.
            return new StickerViewHolder(layoutInflater.inflate(R.layout.sticker_item,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(final StickerViewHolder holder, final int position) {
            // Picasso loads the drawable by resource ID. fit waits until the ImageView is measured
            // and resizes the image to its bounds, and centerInside keeps the aspect ratio inside
            // those bounds, so recycled holders get a fresh request on each bind.
            Picasso.with(context).load(getItem(position)).centerInside().fit().into(holder.image);
        }

        @Override
        public int getItemCount() {
            return stickerIds.size();
        }

        /**
         * Unboxes the stored Integer; both the adapter and the click handler read IDs through this
         * method.
         */
        private int getItem(final int position) {
            return stickerIds.get(position);
        }

        /**
         * Inner class of the adapter, so the click listener can reach getItem and, through the
         * adapter, the fragment's onStickerSelected.
         */
        class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView image;

            StickerViewHolder(View itemView) {
                super(itemView);
                this.image = itemView.findViewById(R.id.sticker_image);


                // The listener is attached once per holder, not on each bind, so the position is
                // read when the click happens rather than stored when the holder was bound.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        final int pos = getAdapterPosition();
                        // getAdapterPosition returns NO_POSITION (-1) while the holder is being
                        // removed or the data has changed and not yet been laid out; such clicks
                        // are ignored, so getItem never receives a negative index.
                        if (pos >= 0) {
                            onStickerSelected(getItem(pos));
                        }
                    }
                });
            }

        }

    }
}
