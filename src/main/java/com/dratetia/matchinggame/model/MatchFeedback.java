/*
 * Adapts the shared Feedback model to matching questions by narrowing the success check and fixing
 * the attempt count reported to the backend. The no-argument constructor is private, so outside
 * code builds instances through create, wrap or the parcel constructor. Parcel handling is
 * inherited unchanged, so a MatchFeedback writes the same fields in the same order as a plain
 * Feedback.
 */
package com.dratetia.matchinggame.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * Feedback implementation for matching questions. It is only successful on the first attempt
 * and always reports a single attempt.
 */
public class MatchFeedback extends Feedback {

    public static final Creator<MatchFeedback> CREATOR = new Creator<MatchFeedback>() {
        @Override
        public MatchFeedback createFromParcel(Parcel source) {
            return new MatchFeedback(source);
        }

        @Override
        public MatchFeedback[] newArray(int size) {
            return new MatchFeedback[size];
        }
    };

    public static MatchFeedback create(String id, @Status int status, int attempts) {
        MatchFeedback feedback = new MatchFeedback();
        feedback.id = id;
        feedback.status = status;
        feedback.attempts = attempts;
        return feedback;
    }

    /**
     * Null stays null, an existing MatchFeedback is returned as is, and any other Feedback is
     * copied field by field (id, status, attempts, points), so the matching rules apply without
     * changing the original object.
     */
    public static MatchFeedback wrap(Feedback feedback) {
        if (feedback == null) {
            return null;
        } else if (feedback instanceof MatchFeedback) {
            return (MatchFeedback) feedback;
        } else {
            MatchFeedback result = MatchFeedback.create(feedback.id, feedback.status, feedback.attempts);
            result.points = feedback.points;
            return result;
        }
    }

    private MatchFeedback() {
        super();
    }

    @Override
    public boolean isSuccessful() {
        // For example, status SUCCESSFUL with attempts 2 gives false, while status SUCCESSFUL with
        // attempts 1 gives true.
        return super.isSuccessful() && attempts == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected MatchFeedback(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "MatchFeedback { id: %s, status: %d, attempts: %d, points: %d }",
                id, status, attempts, points);
    }

    @Override
    public int attemptsToShow() {
        return 1;
    }
}
