/*
 * Realm-stored answer option that also travels in Parcels: three strings, then correct and
 * caseSensitive as one byte each, read back by the parcel constructor in the same order.
 */
package com.dratetia.sfcapi.db.models.card;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

/**
 * One answer option of a card. Callers write caseSensitive as a property, as isCaseSensitive and
 * with setCaseSensitive, so both getter forms are here.
 */
public class Option extends RealmObject implements Parcelable {

    private String id;
    private String type;
    private String value;
    private boolean correct;
    private boolean caseSensitive;

    public Option() {
    }

    /**
     * CREATOR rebuilds an option through this constructor.
     */
    protected Option(Parcel in) {
        id = in.readString();
        type = in.readString();
        value = in.readString();
        // Flags are single bytes written as 1 or 0; any non-zero byte reads back as true.
        correct = in.readByte() != 0;
        caseSensitive = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(value);
        dest.writeByte((byte) (correct ? 1 : 0));
        dest.writeByte((byte) (caseSensitive ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    /**
     * Named getCorrect rather than isCorrect, so Kotlin exposes it as the property correct.
     */
    public boolean getCorrect() { return correct; }
    public void setCorrect(boolean correct) { this.correct = correct; }
    public boolean getCaseSensitive() { return caseSensitive; }
    /**
     * Returns the same field as getCaseSensitive, so the two forms always agree.
     */
    public boolean isCaseSensitive() { return caseSensitive; }
    public void setCaseSensitive(boolean caseSensitive) { this.caseSensitive = caseSensitive; }
}
