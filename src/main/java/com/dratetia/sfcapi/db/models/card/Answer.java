/*
 * Realm-stored answer side that also travels in Parcels: writeToParcel sends the options as a
 * typed list and then the index, and the parcel constructor reads them back in that order.
 */
package com.dratetia.sfcapi.db.models.card;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The answer side of a card: its options and, for a multiple-choice card, which one is right.
 */
public class Answer extends RealmObject implements Parcelable {

    private RealmList<Option> options;
    /**
     * Index into options, 0 unless set; nothing here checks it against the list's size.
     */
    private int correctAnswerIndex;

    public Answer() {
    }

    protected Answer(Parcel in) {
        // readTypedList fills an existing list, so one is created first; the RealmList it fills is
        // unmanaged.
        options = new RealmList<>();
        in.readTypedList(options, Option.CREATOR);
        correctAnswerIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(options);
        dest.writeInt(correctAnswerIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    public RealmList<Option> getOptions() { return options; }
    public void setOptions(RealmList<Option> options) { this.options = options; }
    public int getCorrectAnswerIndex() { return correctAnswerIndex; }
    public void setCorrectAnswerIndex(int correctAnswerIndex) { this.correctAnswerIndex = correctAnswerIndex; }
}
