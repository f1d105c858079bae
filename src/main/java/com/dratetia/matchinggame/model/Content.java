package com.dratetia.matchinggame.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The backend sends some things in the hierarchical JSON format of "content parts". These are things
 * like rich text, math ML or SVG with alt texts. This is not a full solution to represent all that,
 * but rather a tangential best effort.
 */
public class Content implements Parcelable {

    /** Constant for a single value, an item with no nested items. */
    public static final String TYPE_TEXT = "text";

    /** Constant for a paragraph of nested items. */
    public static final String TYPE_PARAGRAPH = "paragraph";

    /** Constant for math ML fall back contents (i.e. the image representation). */
    public static final String TYPE_MATHML = "mathML";

    public static final String DEFAULT_CONDITION = "default";

    public String type;

    public String id;

    public String label;

    public String text;

    public String urn;

    /** The JSON field has "$ref" but it cannot start with $, so we have to rename it. */
    @SerializedName("$ref")
    public String ref;

    /** Only present if paragraphs or lists. This is a recursive structure for these complex cases. */
    public List<Content> content;

    /** For MathML contents, the image ref says what it would be if displayed as an image. */
    public SimpleMediaItem fallbackImage;

    /**
     * Likert score to be sent to the backend along with the answer.
     */
    public int likertScore;

    /**
     * A node with no children reports 0.
     */
    public int size() {
        return content != null ? content.size() : 0;
    }

    /**
     * Returns null instead of throwing when i is at or past the end of the children.
     */
    public Content get(int i) {
        if (size() > i) {
            return content.get(i);
        } else {
            return null;
        }
    }

    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel source) {
            return new Content(source);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    /**
     * Null or empty text gives null rather than an empty node. Otherwise it builds a text leaf
     * whose urn is fixed to "urn".
     */
    public static Content from(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        } else {
            Content content = new Content();
            content.text = text;
            content.type = TYPE_TEXT;
            content.urn = "urn";
            return content;
        }
    }

    /**
     * Null or empty list gives null. The container's type stays unset, so it must only be rendered
     * through toString, which walks its children.
     */
    public static Content from(List<Content> content) {
        if (content == null || content.isEmpty()) {
            return null;
        } else {
            Content container = new Content();
            container.content = content;
            return container;
        }
    }

    /**
     * Builds a mathML node. Its text form is the fallback image's alt.
     */
    public static Content from(SimpleMediaItem mediaItem) {
        Content content = new Content();
        content.fallbackImage = mediaItem;
        content.type = TYPE_MATHML;
        return content;
    }

    public Content() {
        super();
    }

    /**
     * Simple way to displaying original parsed content as text. This is useful for piping it through
     * the sound engine, embedding it into other text. It is not perfect but better than nothing.
     */
    @Override
    public String toString() {
        // With children, each child's text is joined by single spaces, so children "a" and "b"
        // give "a b". A leaf renders itself.
        StringBuilder sb = new StringBuilder();
        if (content != null) {
            for (Content content : content) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(toText(content));
            }
        } else {
            sb.append(toText(this));
        }
        return sb.toString();
    }

    private String toText(Content content) {
        String text = null;
        if (content != null) {
            // type must not be null here, because a switch on a null String throws
            // NullPointerException.
            switch (content.type) {
                case Content.TYPE_TEXT: {
                    text = content.text;
                    break;
                }
                case Content.TYPE_PARAGRAPH: {
                    // Recursion flattens nested paragraphs into the same space-joined text.
                    text = content.toString();
                    break;
                }
                // Last case, so it falls through to the end. Any unlisted type yields "".
                case Content.TYPE_MATHML: {
                    if (content.fallbackImage != null) {
                        text = content.fallbackImage.alt;
                    }
                }
            }
        }
        // Null becomes "" and surrounding whitespace is trimmed.
        return text != null ? text.trim() : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read order must mirror writeToParcel.
     */
    protected Content(Parcel parcel) {
        id = parcel.readString();
        type = parcel.readString();
        label = parcel.readString();
        text = parcel.readString();
        urn = parcel.readString();
        ref = parcel.readString();
        // A list written as null comes back as null, not as an empty list.
        content = parcel.createTypedArrayList(Content.CREATOR);
        fallbackImage = parcel.readParcelable(SimpleMediaItem.class.getClassLoader());
        likertScore = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(label);
        dest.writeString(text);
        dest.writeString(urn);
        dest.writeString(ref);
        dest.writeTypedList(content);
        dest.writeParcelable(fallbackImage, flags);
        dest.writeInt(likertScore);
    }
}
