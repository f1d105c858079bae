package com.dratetia.matchinggame.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Model representing the response to a question that the user may have given.
 */
public class Feedback implements Parcelable {

    /**
     * Also serves as the default Bundle key prefix.
     */
    private static final String TAG = "Feedback";

    /**
     * Full keys are prefix + "." + suffix, e.g. "Feedback.feedbackValues".
     */
    private static final String KEY_FEEDBACK = "feedbackValues";

    private static final String KEY_FEEDBACK_KEYS = "feedbackKeys";

    /** {@link #status} value for an UNDEFINED feedback value. */
    public static final int UNDEFINED = 0;

    /** {@link #status} value for a SUCCESSFUL exercise. */
    public static final int SUCCESSFUL = 1;

    /** {@link #status} value for an exercise that has used up all it's attempts. */
    public static final int UNSUCCESSFUL = 2;

    /** {@link #status} value for an exercise which was not attempted (skipped at a previous time). */
    public static final int SKIPPED = 3;

    /** Possible states that a {@link Feedback} can be in after the user has interacted with the question. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {}

    /** Id of the question this feedback belongs to. */
    public String id;

    /** Current state of this feedback answer. Should be one of the {@link Status} values. */
    @Status
    public int status;

    /** Number of attempts that should be reported for this particular answer. */
    public int attempts;

    /** Points awarded for this question. */
    public int points;

    /**
     * Always builds a plain Feedback. MatchFeedback supplies its own creator.
     */
    public static final Creator<Feedback> CREATOR = new Creator<Feedback>() {
        @Override
        public Feedback createFromParcel(Parcel source) {
            return new Feedback(source);
        }

        @Override
        public Feedback[] newArray(int size) {
            return new Feedback[size];
        }
    };

    public Feedback() {
        super();
    }

    /**
     * Check if this particular feedback was considered {@link #SUCCESSFUL}.
     *
     * @return true when the status is {@link #SUCCESSFUL}.
     */
    public boolean isSuccessful() {
        return status == SUCCESSFUL;
    }

    /**
     * Check how many attempts we should report to the backend for the value.
     *
     * Subclasses may override this to report a different number.
     */
    public int attemptsToShow() {
        return attempts;
    }

    /**
     * points is left at 0.
     */
    public static Feedback create(String id, @Status int status, int attempts) {
        Feedback feedback = new Feedback();
        feedback.id = id;
        feedback.status = status;
        feedback.attempts = attempts;
        return feedback;
    }

    public static Map<String, Feedback> from(Bundle bundle) {
        return from(bundle, TAG);
    }

    /**
     * Returns null when the bundle is null or either array is missing. Keys and values are paired
     * by index, so the value array must be at least as long as the key array. Non-Feedback values
     * are skipped, while subclasses such as MatchFeedback keep their type.
     */
    public static Map<String, Feedback> from(Bundle bundle, String keyPrefix) {
        Map<String, Feedback> result = null;
        if (bundle != null) {
            // A null or empty prefix falls back to TAG, matching writeToBundle.
            String prefix = TextUtils.isEmpty(keyPrefix) ? TAG : keyPrefix;
            String[] keys = bundle.getStringArray(prefix + "." + KEY_FEEDBACK_KEYS);
            Parcelable[] feedback = bundle.getParcelableArray(prefix + "." + KEY_FEEDBACK);
            if (keys != null && feedback != null) {
                result = new HashMap<>(keys.length);
                for (int i = 0; i < keys.length; i++) {
                    if (feedback[i] instanceof Feedback) {
                        result.put(keys[i], (Feedback) feedback[i]);
                    }
                }
            }
        }
        return result;
    }

    public static void writeToBundle(Map<String, Feedback> feedback, Bundle bundle) {
        writeToBundle(feedback, bundle, TAG);
    }

    /**
     * Nothing is written for a null bundle or a null or empty map, so from() later returns null
     * rather than an empty map. Keys and values go into two index-aligned arrays.
     */
    public static void writeToBundle(Map<String, Feedback> feedback,
                                     Bundle bundle,
                                     String keyPrefix) {
        int len = feedback != null ? feedback.size() : 0;
        if (bundle != null && len > 0) {
            String prefix = TextUtils.isEmpty(keyPrefix) ? TAG : keyPrefix;
            if (len > 0) {
                int i = 0;
                String[] keys = new String[len];
                Feedback[] values = new Feedback[len];
                for (String key : feedback.keySet()) {
                    keys[i] = key;
                    values[i] = feedback.get(key);
                    i++;
                }
                bundle.putStringArray(prefix + "." + KEY_FEEDBACK_KEYS, keys);
                bundle.putParcelableArray(prefix + "." + KEY_FEEDBACK, values);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read order must mirror writeToParcel. MatchFeedback relies on this same layout.
     */
    protected Feedback(Parcel parcel) {
        id = parcel.readString();
        status = parcel.readInt();
        attempts = parcel.readInt();
        points = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(status);
        dest.writeInt(attempts);
        dest.writeInt(points);
    }

    @Override
    public String toString() {
        // Formatted with the device locale, so digits may not be ASCII.
        return String.format(Locale.getDefault(), "Feedback { id: %s, status: %d, attempts: %d, points: %d }",
                id, status, attempts, points);
    }
}
