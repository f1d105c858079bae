package com.dratetia.matchinggame.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Model representing the state that should be associated with cards in the UI.
 */
public class CardData implements Parcelable {

    public static final String TYPE_TERM = "TERM";

    public static final String TYPE_DEFINITION = "DEFINITION";

    public String term;

    /**
     * True if this term can be associated with the card currently, false otherwise. The card
     * can be disabled when one of the associated spinners shows this card as active and false otherwise
     *
     * The reason this value is changed lazily is because you can have spinners selecting the same item
     * for both a "left" and "right" side. So if this state did not exist, it would forbid this scenario.
     */
    public Boolean isVisible;

    /**
     * If this term can be displayed on the screen or not. It will be displayed until it is selected
     * (successfully) on one of the cards. It should be tied to the CardData in the UI.
     *
     * The reason this value is not changed at the time the user makes a selection is because spinners
     * cause changes to the cards that are hard to synchronize back with this value.
     */
    public Boolean isSelected;

    /**
     * If this card is displayed using a definition or a term URL. This helps customize the
     * UI experience for how this type of information is displayed in the matching terms task.
     *
     * Using {@link #TYPE_DEFINITION} if the card contains definitions and {@link #TYPE_TERM} if the
     * card contains terms.
     */
    public String cardType;

    /**
     * An image that may be associated with the term in this card. It is always set to the term and
     * can be used by any spinner that selects an term.
     */
    public String mediaUrl;

    /**
     * The type for the media content, used for loading. It is useful to decide if a
     * particular URL in {@link #mediaUrl} is an image or a video. It can be tested against
     * {@link com.dratetia.matchinggame.model.MediaType#IMAGE} or {@link com.dratetia.matchinggame.model.MediaType#VIDEO}.
     */
    public String mediaType;

    /**
     * Alternate text for the media content, used by TalkBack if {@link #mediaUrl}
     * is not null.
     */
    public String mediaAlt;

    /**
     * Definition card shown in the UI.
     */
    public String definition;

    /** The question ID so we can find it in the list of questions. */
    public String questionId;

    public static final Creator<CardData> CREATOR = new Creator<CardData>() {
        @Override
        public CardData createFromParcel(Parcel source) {
            return new CardData(source);
        }

        @Override
        public CardData[] newArray(int size) {
            return new CardData[size];
        }
    };

    /**
     * Boxed flags start as visible and not selected. writeToParcel unboxes both, so neither may be
     * null when the card is parceled.
     */
    public CardData() {
        super();
        isVisible = true;
        isSelected = false;
    }

    /**
     * Fields are read in the exact order writeToParcel writes them. Adding or reordering a field
     * must change both methods together.
     */
    protected CardData(Parcel parcel) {
        term = parcel.readString();
        definition = parcel.readString();
        mediaUrl = parcel.readString();
        mediaType = parcel.readString();
        mediaAlt = parcel.readString();
        cardType = parcel.readString();
        questionId = parcel.readString();
        // Flags travel as ints. Any nonzero value reads back as true.
        isSelected = parcel.readInt() != 0;
        isVisible = parcel.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(term);
        dest.writeString(definition);
        dest.writeString(mediaUrl);
        dest.writeString(mediaType);
        dest.writeString(mediaAlt);
        dest.writeString(cardType);
        dest.writeString(questionId);
        // Unboxing here throws NullPointerException if isSelected or isVisible is null.
        dest.writeInt(isSelected ? 1 : 0);
        dest.writeInt(isVisible ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        CardData cardData = (CardData) o;

        // Identity is questionId, term and cardType only. Definition, media and both flags are
        // ignored. TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(questionId, cardData.questionId) &&
                TextUtils.equals(term, cardData.term) &&
                TextUtils.equals(cardType, cardData.cardType);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, so equal cards hash alike. Unlike equals, this
        // needs term, cardType and questionId to be non-null.
        int result = term.hashCode();
        result = 31 * result + cardType.hashCode();
        result += questionId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Shows only term and cardType.
        return "CardData {" +
                "term='" + term + '\'' +
                ", cardType='" + cardType + '\'' +
                '}';
    }
}
