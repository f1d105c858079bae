/*
 * Realm-stored card that also travels in Parcels. The parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so adding or moving a field means changing both in
 * step. Nested Stats, Question and Answer are parcelled as objects of their own, and activityType
 * rides along in the parcel even though Realm leaves it out. copy turns a managed card into a
 * detached one through the default Realm instance.
 */
package com.dratetia.sfcapi.db.models.card;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

/**
 * A card of a deck: its question, its answer and who made it. Written in Java with get/set
 * methods, because callers use both the property and the method forms.
 */
public class Card extends RealmObject implements Parcelable {

    /**
     * Realm's primary key, so no two stored cards can share an id.
     */
    @PrimaryKey
    private String id;
    private String tempId;
    private String deckId;
    private long createdAt;
    private long updatedAt;
    private String creatorId;
    private String creatorPlatform;
    private String creatoredSource;
    private String creatoredType;
    private boolean archived;
    private Stats stats;
    private Question question;
    private String questionText;
    private Answer answer;

    /**
     * The practice type the spaced-repetition session gave this card; parcelled, not stored.
     */
    @Ignore
    private String activityType;

    public Card() {
    }

    protected Card(Parcel in) {
        id = in.readString();
        tempId = in.readString();
        deckId = in.readString();
        createdAt = in.readLong();
        updatedAt = in.readLong();
        creatorId = in.readString();
        creatorPlatform = in.readString();
        creatoredSource = in.readString();
        creatoredType = in.readString();
        // The boolean is parcelled as one byte, 1 for true and 0 for false; any non-zero byte
        // reads back as true.
        archived = in.readByte() != 0;
        // Each nested object is read with its own class's loader; a null written by
        // writeParcelable comes back as null here.
        stats = in.readParcelable(Stats.class.getClassLoader());
        question = in.readParcelable(Question.class.getClassLoader());
        questionText = in.readString();
        answer = in.readParcelable(Answer.class.getClassLoader());
        activityType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(tempId);
        dest.writeString(deckId);
        dest.writeLong(createdAt);
        dest.writeLong(updatedAt);
        dest.writeString(creatorId);
        dest.writeString(creatorPlatform);
        dest.writeString(creatoredSource);
        dest.writeString(creatoredType);
        dest.writeByte((byte) (archived ? 1 : 0));
        // writeParcelable records the class name before the content, which is what lets
        // readParcelable pick the matching CREATOR.
        dest.writeParcelable(stats, flags);
        dest.writeParcelable(question, flags);
        dest.writeString(questionText);
        dest.writeParcelable(answer, flags);
        dest.writeString(activityType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    /**
     * Make a deep copy of the object possible in Realm
     */
    public Card copy() {
        // Works on a managed card; the default instance is opened only for copyFromRealm and
        // closed in finally even if the copy throws, which keeps Realm's per-thread reference
        // count balanced.
        Realm realm = Realm.getDefaultInstance();
        try {
            // The copy is unmanaged: it can be changed without a transaction and still read after
            // the instance is closed.
            return realm.copyFromRealm(this);
        } finally {
            realm.close();
        }
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTempId() { return tempId; }
    public void setTempId(String tempId) { this.tempId = tempId; }
    public String getDeckId() { return deckId; }
    public void setDeckId(String deckId) { this.deckId = deckId; }
    public long getCreatedAt() { return createdAt; }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }
    public long getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }
    public String getCreatorId() { return creatorId; }
    public void setCreatorId(String creatorId) { this.creatorId = creatorId; }
    public String getCreatorPlatform() { return creatorPlatform; }
    public void setCreatorPlatform(String creatorPlatform) { this.creatorPlatform = creatorPlatform; }
    public String getCreatoredSource() { return creatoredSource; }
    public void setCreatoredSource(String creatoredSource) { this.creatoredSource = creatoredSource; }
    public String getCreatoredType() { return creatoredType; }
    public void setCreatoredType(String creatoredType) { this.creatoredType = creatoredType; }
    /**
     * Named getArchived rather than isArchived, so Kotlin exposes it as the property archived.
     */
    public boolean getArchived() { return archived; }
    public void setArchived(boolean archived) { this.archived = archived; }
    public Stats getStats() { return stats; }
    public void setStats(Stats stats) { this.stats = stats; }
    public Question getQuestion() { return question; }
    public void setQuestion(Question question) { this.question = question; }
    public String getQuestionText() { return questionText; }
    public void setQuestionText(String questionText) { this.questionText = questionText; }
    public Answer getAnswer() { return answer; }
    public void setAnswer(Answer answer) { this.answer = answer; }
    public String getActivityType() { return activityType; }
    public void setActivityType(String activityType) { this.activityType = activityType; }
}
