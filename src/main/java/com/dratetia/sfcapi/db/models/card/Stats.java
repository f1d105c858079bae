package com.dratetia.sfcapi.db.models.card;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

/**
 * A card's statistics. The code only creates, copies and deletes it; no field is read.
 */
public class Stats extends RealmObject implements Parcelable {

    public Stats() {
    }

    protected Stats(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Stats> CREATOR = new Creator<Stats>() {
        @Override
        public Stats createFromParcel(Parcel in) {
            return new Stats(in);
        }

        @Override
        public Stats[] newArray(int size) {
            return new Stats[size];
        }
    };
}
