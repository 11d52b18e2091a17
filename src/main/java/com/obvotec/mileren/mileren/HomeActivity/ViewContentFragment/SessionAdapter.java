/*
 * Shows a course's training sessions, one row each, for the event item fragment. Each holder
 * formats the start and end as separate date and time, renders a non-empty description as
 * markdown, and picks a status label and deadline. It shows seats only for sessions that have not
 * ended. A tap asks the fragment to show actions for that session's id.
 */
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvotec.mileren.mileren.IdResources;
import com.obvotec.mileren.mileren.LayoutIds;
import com.obvotec.mileren.mileren.MiscResources;
import com.obvotec.mileren.mileren.StringIds;
import com.obvotec.mileren.mileren.course.Course;
import com.obvotec.mileren.mileren.course.TrainingEvent;

import io.noties.markwon.Markwon;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.SessionViewHolder> {
    private final EventItemFragment fragment;
    private final List<? extends TrainingEvent> sessions;

    public SessionAdapter(EventItemFragment fragment, List<? extends TrainingEvent> sessions) {
        this.fragment = fragment;
        this.sessions = sessions;
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(LayoutIds.COURSE_SESSION, parent, false);
        // Holders are built from the fragment, so rows can only be created while it is attached to
        // a context.
        return new SessionViewHolder(view, this.fragment);
    }

    @Override
    public void onBindViewHolder(SessionViewHolder holder, int position) {
        holder.bind(this.sessions.get(position));
    }

    @Override
    public int getItemCount() {
        return this.sessions.size();
    }

    public static final class SessionViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final EventItemFragment fragment;
        /**
         * Kept for the seat plural lookup done on every bind.
         */
        private final Resources resources;
        private final Markwon markdown;
        private final TextView locationView;
        private final TextView descriptionView;
        private final TextView startDateView;
        private final TextView startTimeView;
        private final TextView endDateView;
        private final TextView endTimeView;
        private final TextView seatsLabelView;
        private final TextView seatsView;
        private final TextView deadlineLabelView;
        private final TextView deadlineView;
        private final TextView attendingLabelView;

        public SessionViewHolder(View view, EventItemFragment fragment) {
            super(view);
            this.view = view;
            this.fragment = fragment;
            this.resources = view.getResources();
            // Throws if the fragment has no context, and gives each holder its own markdown
            // renderer.
            Context context = Objects.requireNonNull(fragment.getContext());
            this.markdown = Markwon.create(context);
            this.locationView = view.findViewById(IdResources.TRAINING_EVENT_LOCATION);
            this.descriptionView = view.findViewById(IdResources.TRAINING_EVENT_DESCRIPTION);
            this.startDateView = view.findViewById(IdResources.TRAINING_EVENT_START_DATE);
            this.startTimeView = view.findViewById(IdResources.TRAINING_EVENT_START_TIME);
            this.endDateView = view.findViewById(IdResources.TRAINING_EVENT_END_DATE);
            this.endTimeView = view.findViewById(IdResources.TRAINING_EVENT_END_TIME);
            this.seatsLabelView = view.findViewById(IdResources.TRAINING_EVENT_SEATS_LABEL);
            this.seatsView = view.findViewById(IdResources.TRAINING_EVENT_SEATS);
            this.deadlineLabelView = view.findViewById(IdResources.TRAINING_EVENT_DEADLINE_LABEL);
            this.deadlineView = view.findViewById(IdResources.TRAINING_EVENT_DEADLINE);
            this.attendingLabelView = view.findViewById(IdResources.TRAINING_EVENT_ATTENDING_LABEL);
        }

        public final void bind(final TrainingEvent session) {
            // The date shows medium and the time short.
            DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            // These formats are built on each bind in the default locale: the date as medium and
            // the time as short, so start and end each fill two views.
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            locationView.setText(session.getLocation());
            // Plain count, which the quantity string at the end of this method overwrites.
            seatsView.setText(String.valueOf(session.getAvailableSeats()));
            startDateView.setText(dateFormat.format(session.getStartDate()));
            startTimeView.setText(timeFormat.format(session.getStartDate()));
            endDateView.setText(dateFormat.format(session.getEndDate()));
            endTimeView.setText(timeFormat.format(session.getEndDate()));
            String description = session.getDescription();
            // A null or empty description hides the view with GONE so it takes no space;
            // whitespace alone still counts as text and is rendered.
            if (description != null && description.length() > 0) {
                this.descriptionView.setVisibility(View.VISIBLE);
                this.markdown.setMarkdown(this.descriptionView, description);
            } else {
                this.descriptionView.setVisibility(View.GONE);
            }
            // Status is checked before enrolment. Each branch sets the visibility of the label and
            // both deadline views, because a recycled row keeps whatever an earlier session left.
            // Attending shows the cancellation deadline, while attended hides the deadline
            // entirely.
            TrainingEvent.Statuses statuses = TrainingEvent.COMPANION;
            if (Objects.equals(session.getStatus(), statuses.getAttendingStatus())) {
                this.attendingLabelView.setVisibility(View.VISIBLE);
                this.attendingLabelView.setText(StringIds.ATTENDING);
                this.deadlineLabelView.setVisibility(View.VISIBLE);
                this.deadlineView.setVisibility(View.VISIBLE);
                this.deadlineLabelView.setText(StringIds.CANCELLATION_DEADLINE);
                this.deadlineView.setText(dateTimeFormat.format(session.getCancellationDeadline()));
            } else if (Objects.equals(session.getStatus(), statuses.getAttendedStatus())) {
                this.attendingLabelView.setVisibility(View.VISIBLE);
                this.attendingLabelView.setText(StringIds.ATTENDED);
                this.deadlineLabelView.setVisibility(View.GONE);
                this.deadlineView.setVisibility(View.GONE);
            } else {
                // Enrolment is consulted only when the status is neither attending nor attended.
                Course.Companion enrolments = Course.Companion;
                // The admin-approval constant and the literal "PendingSecondLevelApproval" both
                // get the pending-admin label and the cancellation deadline.
                if (Objects.equals(session.getEnrolment(), enrolments.getENROLMENT_PENDING_ADMIN_APPROVAL())
                        || Objects.equals(session.getEnrolment(), "PendingSecondLevelApproval")) {
                    this.attendingLabelView.setVisibility(View.VISIBLE);
                    this.attendingLabelView.setText(StringIds.PENDING_ADMIN_APPROVAL);
                    this.deadlineLabelView.setVisibility(View.VISIBLE);
                    this.deadlineView.setVisibility(View.VISIBLE);
                    this.deadlineLabelView.setText(StringIds.CANCELLATION_DEADLINE);
                    this.deadlineView.setText(dateTimeFormat.format(session.getCancellationDeadline()));
                } else if (Objects.equals(session.getEnrolment(), enrolments.getENROLMENT_PENDING_USER_APPROVAL())) {
                    this.attendingLabelView.setVisibility(View.VISIBLE);
                    this.attendingLabelView.setText(StringIds.PENDING_USER_APPROVAL);
                    this.deadlineLabelView.setVisibility(View.VISIBLE);
                    this.deadlineView.setVisibility(View.VISIBLE);
                    this.deadlineLabelView.setText(StringIds.CANCELLATION_DEADLINE);
                    this.deadlineView.setText(dateTimeFormat.format(session.getCancellationDeadline()));
                } else {
                    // With no status or pending enrolment there is no label, and the enrolment
                    // deadline replaces the cancellation deadline.
                    this.attendingLabelView.setVisibility(View.GONE);
                    this.deadlineLabelView.setVisibility(View.VISIBLE);
                    this.deadlineView.setVisibility(View.VISIBLE);
                    this.deadlineLabelView.setText(StringIds.ENROLMENT_DEADLINE);
                    this.deadlineView.setText(dateTimeFormat.format(session.getEnrolmentDeadline()));
                }
            }
            // Compared against the current time at bind: a session whose end has passed hides both
            // seat views. A null end date throws here.
            if (Objects.requireNonNull(session.getEndDate()).before(new Date())) {
                this.seatsView.setVisibility(View.GONE);
                this.seatsLabelView.setVisibility(View.GONE);
            } else {
                this.seatsView.setVisibility(View.VISIBLE);
                this.seatsLabelView.setVisibility(View.VISIBLE);
            }
            // The count both selects the plural form and fills its placeholder; in English, 1
            // takes the singular form and any other count the plural.
            this.seatsView.setText(resources.getQuantityString(
                MiscResources.SEATS_QUANTITY,
                session.getAvailableSeats(),
                session.getAvailableSeats()
            ));
            // Replaced on each bind and captures this session. A session with a null id makes
            // requireNonNull throw when the row is tapped.
            this.view.setOnClickListener(v -> {
                EventItemFragment eventFragment = getFragment();
                String id = session != null ? session.getId() : null;
                eventFragment.showSessionActions(Objects.requireNonNull(id));
            });
        }

        public final EventItemFragment getFragment() {
            return fragment;
        }
    }
}
