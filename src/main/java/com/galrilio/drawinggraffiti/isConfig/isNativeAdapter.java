/*
 * Presents another RecyclerView adapter with full-width ad rows mixed in. Each outer position maps
 * either to an ad row or to an index in the wrapped adapter, and only item rows are passed to the
 * wrapped adapter for view types, holders and binding. Builder collects the ad unit, the wrapped
 * adapter, a size name and the interval. build() writes the interval into the class-wide static
 * that isAdPosition, itemIndex, getItemCount and the grid span lookup all read, so the latest
 * build() sets the spacing for every instance. The interval must be positive, because getItemCount
 * and the position maths divide by it.
 */
package com.galrilio.drawinggraffiti.isConfig;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Wraps an adapter and inserts an ad row after every adItemInterval items. With interval 4 and 8
 * items: positions 0-3 are items 0-3, 4 is an ad, 5-8 are items 4-7 and 9 is an ad.
 */
public class isNativeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // A view type the wrapped adapter does not use.
    private static final int TYPE_AD = -1;

    // Static so the static isAdPosition can read it; set by Builder.build().
    private static int interval = 4;

    /**
     * Handed to each new AdView; adSize is chosen once, in build().
     */
    private final String adUnitId;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private final AdSize adSize;

    private isNativeAdapter(String adUnitId, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, AdSize adSize) {
        this.adUnitId = adUnitId;
        this.adapter = adapter;
        this.adSize = adSize;
    }

    /**
     * True when the position holds an ad row: 4, 9, 14... with interval 4.
     */
    public static boolean isAdPosition(int position) {
        return (position + 1) % (interval + 1) == 0;
    }

    // The wrapped adapter's index of the item at this position.
    private static int itemIndex(int position) {
        // Subtracts the ad rows that come before the position, one per block of interval+1
        // positions. Position 7 with interval 4: 7 - 7/5 = 6.
        return position - position / (interval + 1);
    }

    @Override
    public int getItemCount() {
        int count = adapter.getItemCount();
        // Adds one ad per full group of interval items, so a short last group gets none. 10 items
        // with interval 4 give 10 + 2 = 12 rows, while 3 items give no ads.
        return count + count / interval;
    }

    @Override
    public int getItemViewType(int position) {
        if (isAdPosition(position)) {
            return TYPE_AD;
        }
        return adapter.getItemViewType(itemIndex(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != TYPE_AD) {
            return adapter.onCreateViewHolder(parent, viewType);
        }
        // The frame fills the row's width and centres the ad in it, whatever the ad's own width.
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AdView adView = new AdView(parent.getContext());
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        frame.addView(adView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        // The ad is requested only when the holder is created. onBindViewHolder skips ad rows, so
        // a recycled ad holder keeps the ad it has already loaded.
        adView.loadAd(new AdRequest.Builder().build());
        return new AdHolder(frame);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!isAdPosition(position)) {
            adapter.onBindViewHolder(holder, itemIndex(position));
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        AdHolder(@NonNull FrameLayout itemView) {
            super(itemView);
        }
    }

    public static class Builder {

        private final String adUnitId;
        private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
        private final String size;
        private int itemInterval = 4;

        private Builder(String adUnitId, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, String size) {
            this.adUnitId = adUnitId;
            this.adapter = adapter;
            this.size = size;
        }

        /**
         * size is "small" (large banner) or "medium" (medium rectangle).
         */
        @SuppressWarnings("unchecked")
        public static Builder with(String adUnitId, RecyclerView.Adapter<?> adapter, String size) {
            // The unchecked cast lets any adapter be wrapped; the wrapped adapter only ever
            // receives holders that it created itself.
            return new Builder(adUnitId, (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter, size);
        }

        /**
         * Ad rows take the full width of the grid.
         */
        public Builder enableSpanRow(final GridLayoutManager layoutManager) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Reads the static interval each time the grid asks, so the lookup follows the
                    // value set by build(), not by adItemInterval alone.
                    return isAdPosition(position) ? layoutManager.getSpanCount() : 1;
                }
            });
            return this;
        }

        public Builder adItemInterval(int itemInterval) {
            this.itemInterval = itemInterval;
            return this;
        }

        public isNativeAdapter build() {
            interval = itemInterval;
            // Any size other than exactly "small", null included, gives MEDIUM_RECTANGLE.
            AdSize adSize = "small".equals(size) ? AdSize.LARGE_BANNER : AdSize.MEDIUM_RECTANGLE;
            return new isNativeAdapter(adUnitId, adapter, adSize);
        }
    }
}
