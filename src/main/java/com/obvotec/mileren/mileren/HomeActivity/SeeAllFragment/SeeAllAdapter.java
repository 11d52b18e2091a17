/*
 * Fills a list of announcements, one row each, for the see-all screen. The adapter inflates the
 * announcement row layout, builds one holder per row and passes every holder the same fragment. On
 * bind, each holder loads the thumbnail with Picasso, fills the title, detail and type text, and
 * splits the row's line budget between title and description. It also routes a tap on the row to
 * the fragment's openItem with that row's announcement.
 */
package com.obvotec.mileren.mileren.HomeActivity.SeeAllFragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvotec.mileren.mileren.IdResources;
import com.obvotec.mileren.mileren.LayoutIds;
import com.obvotec.mileren.mileren.course.Announcement;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public final class SeeAllAdapter extends RecyclerView.Adapter<SeeAllAdapter.SeeAllViewHolder> {
    /**
     * Shared by every holder this adapter creates, so taps can reach the fragment.
     */
    private final SeeAllFragment fragment;
    private final List<? extends Announcement> items;

    public SeeAllAdapter(SeeAllFragment fragment, List<? extends Announcement> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public SeeAllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(LayoutIds.ANNOUNCEMENT_LIST_ITEM, parent, false);
        return new SeeAllViewHolder(view, fragment);
    }

    @Override
    public void onBindViewHolder(SeeAllViewHolder holder, int position) {
        // The list is read by position with no copy, so it must not change without the adapter
        // being notified.
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class SeeAllViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final SeeAllFragment fragment;
        private final ImageView thumbnailView;
        private final TextView titleView;
        private final TextView descriptionView;
        private final TextView contentTypeView;

        public SeeAllViewHolder(View view, SeeAllFragment fragment) {
            super(view);
            this.view = view;
            this.fragment = fragment;
            this.thumbnailView = view.findViewById(IdResources.ANNOUNCEMENT_IMAGE);
            this.titleView = view.findViewById(IdResources.CONTENT_TITLE);
            this.descriptionView = view.findViewById(IdResources.CONTENT_DETAIL);
            this.contentTypeView = view.findViewById(IdResources.CONTENT_TYPE);
        }

        public final void bind(final Announcement item) {
            // Picasso scales the image to 200 by 150 pixels and crops it from the centre, and its
            // centre crop relies on the resize just before it.
            RequestCreator requestCreator = Picasso.get().load(item.getImage());
            requestCreator = requestCreator.resize(200, 150);
            requestCreator.centerCrop();
            requestCreator.into(thumbnailView);

            /*We set the title first so the line count works properly*/
            titleView.setText(item.getTitle());
            descriptionView.setText(item.getDetail());
            // Title and description share five lines: a title of 2 lines leaves the description 3.
            // If the title has no layout yet, its count reads 0 and the description may take all
            // 5.
            descriptionView.setMaxLines(5 - titleView.getLineCount());

            contentTypeView.setText(item.getType());

            // Once laid out, the more lines the title takes, the fewer it may keep
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    // The count is read after layout, so it reflects real wrapping: a title laid
                    // out on 3 lines is limited to 2, one on 1 line may grow to 4, and any other
                    // count leaves the limit as it was.
                    switch (titleView.getLineCount()) {
                        case 3:
                            titleView.setMaxLines(2);
                            break;
                        case 2:
                            titleView.setMaxLines(3);
                            break;
                        case 1:
                            titleView.setMaxLines(4);
                            break;
                    }
                }
            });

            // A new listener is set on each bind, capturing the announcement now shown in this
            // recycled row.
            view.setOnClickListener(v -> getFragment().openItem(item));
        }

        public final SeeAllFragment getFragment() {
            return fragment;
        }
    }
}
