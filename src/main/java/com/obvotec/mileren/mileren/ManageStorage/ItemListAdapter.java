/*
 * Shows a live list of stored courses in a RecyclerView, one row per course, with its type, title,
 * description, thumbnail and a download-status button. The adapter is bound to a Realm collection
 * and creates holders that inflate the row layout and wire two listeners once each. A row click
 * goes to the launch listener, and a click on the status button goes to the delete listener, both
 * with the holder's current position. On each bind the holder resets visibility, icons and text
 * for the course, so state left over from a previously bound course is overwritten wherever a
 * branch sets it.
 */
package com.obvotec.mileren.mileren.ManageStorage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvotec.mileren.mileren.DrawableResources;
import com.obvotec.mileren.mileren.IdResources;
import com.obvotec.mileren.mileren.LayoutIds;
import com.obvotec.mileren.mileren.download.DownloadState;
import com.obvotec.mileren.mileren.download.OnItemClickListener;
import com.obvotec.mileren.mileren.course.Course;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class ItemListAdapter extends RealmRecyclerViewAdapter<Course, ItemListAdapter.ItemViewHolder> {
    /**
     * Passed unchanged into every holder; the adapter itself never calls either listener.
     */
    private final OnItemClickListener launchListener;
    private final OnItemClickListener deleteListener;

    public ItemListAdapter(OrderedRealmCollection<Course> items,
                           OnItemClickListener launchListener,
                           OnItemClickListener deleteListener) {
        // The true flag turns on auto-update, so the adapter listens for changes on the Realm
        // collection and refreshes the RecyclerView rows itself.
        super(items, true);
        this.launchListener = launchListener;
        this.deleteListener = deleteListener;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        // getItem reads from the Realm collection; a null result makes bindItem throw a
        // NullPointerException.
        viewHolder.bindItem(getItem(position));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        Context context = parent.getContext();
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching it to the RecyclerView.
        View mainView = inflater.inflate(LayoutIds.item_layout, parent, false);

        return new ItemViewHolder(context, mainView, launchListener, deleteListener);
    }

    /**
     * Looks up the row's child views once, so that each bind only updates them.
     */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private final View mainView;
        private TextView titleView;
        private TextView descriptionView;
        private ImageView imageView;
        private View mediaHolder;
        private TextView typeView;
        private ImageView downloadButton;
        private final ProgressBar downloadProgress;

        public ItemViewHolder(Context context,
                              View mainView,
                              final OnItemClickListener openClickListener,
                              final OnItemClickListener deleteClickListener) {
            super(mainView);
            this.context = context;
            this.mainView = mainView;
            titleView = mainView.findViewById(IdResources.content_title);
            descriptionView = mainView.findViewById(IdResources.content_description);
            imageView = mainView.findViewById(IdResources.content_image);
            mediaHolder = mainView.findViewById(IdResources.media_holder);
            typeView = mainView.findViewById(IdResources.content_type);
            downloadButton = mainView.findViewById(IdResources.download_btn);
            downloadProgress = mainView.findViewById(IdResources.download_progressbar);

            // Click listeners are set once per holder, not on each bind. getAdapterPosition() is
            // evaluated when the click happens, not when the listener is created.
            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position can be RecyclerView.NO_POSITION when the row is clicked while
                    // its removal or a data change is still waiting for layout, and listeners
                    // receive it as is.
                    openClickListener.onItemClick(ItemViewHolder.this.mainView, ItemViewHolder.this.getAdapterPosition());
                }
            });
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The status button reports through the second listener, and the view passed
                    // is the whole row, not the button.
                    deleteClickListener.onItemClick(ItemViewHolder.this.mainView, ItemViewHolder.this.getAdapterPosition());
                }
            });
        }

        public final void bindItem(Course item) {
            // A null course ends the bind with a NullPointerException before any view is changed.
            if (item == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            typeView.setText(item.getFriendlyType());

            // Only the exact, case-sensitive type "Audio" shows the media holder; INVISIBLE rather
            // than GONE keeps its space, so the row layout does not shift between types.
            if (!Intrinsics.areEqual(item.getFriendlyType(), "Audio")) {
                mediaHolder.setVisibility(View.INVISIBLE);
            } else {
                mediaHolder.setVisibility(View.VISIBLE);
            }

            // The description gets the lines the title leaves free.
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    // The runnable runs after bindItem returns and the title has been laid out, so
                    // it counts the lines of the title set further down, not the previous one. For
                    // example, a two-line title gives the description 5 lines, seven in total. A
                    // count of zero, or of five or more, leaves the description's earlier maximum
                    // in place.
                    if (titleView.getLineCount() == 1) {
                        descriptionView.setMaxLines(6);
                    } else if (titleView.getLineCount() == 2) {
                        descriptionView.setMaxLines(5);
                    } else if (titleView.getLineCount() == 3) {
                        descriptionView.setMaxLines(4);
                    } else if (titleView.getLineCount() == 4) {
                        descriptionView.setMaxLines(3);
                    }
                }
            });

            DownloadState downloadState = item.getDownloadStateEnum();

            if (downloadState == DownloadState.DOWNLOADED) {
                downloadButton.setBackground(context.getResources().getDrawable(DrawableResources.downloaded_icon));
                downloadProgress.setVisibility(View.INVISIBLE);
            }
            else if (downloadState == DownloadState.QUEUED) {
                downloadButton.setBackground(context.getResources().getDrawable(DrawableResources.queued_icon));
                downloadProgress.setVisibility(View.INVISIBLE);
            }
            else if (downloadState == DownloadState.PROCESSING || downloadState == DownloadState.DOWNLOADING) {
                downloadButton.setBackground(context.getResources().getDrawable(DrawableResources.downloading_icon));
                downloadButton.setVisibility(View.INVISIBLE);
                downloadProgress.setVisibility(View.VISIBLE);
            }
            else {
                // Any other state, including one not listed above, shows the not-downloaded icon.
                downloadButton.setBackground(context.getResources().getDrawable(DrawableResources.not_downloaded_icon));
                downloadProgress.setVisibility(View.INVISIBLE);
            }

            // Holders are recycled, so a row that last showed a download in progress still has its
            // button hidden; this restores it for every state that does not hide it.
            if (downloadState != DownloadState.DOWNLOADING &&
                downloadState != DownloadState.PROCESSING) {
                downloadButton.setVisibility(View.VISIBLE);
            }

            titleView.setText(item.getName());

            // The != compares object references, so setText is skipped only when getText returns
            // that very object; equal text held in a different object is set again.
            if (descriptionView.getText() != item.getDescription())
                descriptionView.setText(item.getDescription());

            // Picasso loads the thumbnail asynchronously into the image view and replaces any
            // earlier request for that view. Picasso needs the 200 by 150 pixel resize before
            // centerCrop, which then fills that box and trims the overflow.
            RequestCreator creator = Picasso.get().load(item.getThumbnailUrl());
            creator.resize(200, 150);
            creator.centerCrop();
            creator.into(imageView);
        }

        public final TextView getDescriptionView() {
            return descriptionView;
        }

        public final TextView getTitleView() {
            return titleView;
        }
    }
}
