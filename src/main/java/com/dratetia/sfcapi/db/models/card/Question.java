/*
 * Realm-stored question side of a card, parcelled as five strings; the parcel constructor must
 * read them in the order writeToParcel writes them: kind, url, prompt, media, promptType.
 */
package com.dratetia.sfcapi.db.models.card;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

/**
 * The question side of a card: its kind (SHORT_ANSWER, MULTIPLE_CHOICE, FILL_IN…), its prompt and
 * the media it shows.
 */
public class Question extends RealmObject implements Parcelable {

    /**
     * kind is exposed twice, through getKind and through getActualType, which return the same
     * field.
     */
    private String kind;
    private String url;
    private String prompt;
    private String media;
    private String promptType;

    public Question() {
    }

    /**
     * All five values are strings, so reading two in the wrong order would not fail but would
     * silently swap their contents.
     */
    protected Question(Parcel in) {
        kind = in.readString();
        url = in.readString();
        prompt = in.readString();
        media = in.readString();
        promptType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kind);
        dest.writeString(url);
        dest.writeString(prompt);
        dest.writeString(media);
        dest.writeString(promptType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    /**
     * Kotlin sees these get/set pairs as properties, for example question.kind for getKind and
     * setKind.
     */
    public String getKind() { return kind; }
    public void setKind(String kind) { this.kind = kind; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPrompt() { return prompt; }
    public void setPrompt(String prompt) { this.prompt = prompt; }
    public String getMedia() { return media; }
    public void setMedia(String media) { this.media = media; }
    public String getPromptType() { return promptType; }

    /**
     * The card's format as analytics reports it: its kind.
     */
    public String getActualType() { return kind; }
    public void setPromptType(String promptType) { this.promptType = promptType; }
}
