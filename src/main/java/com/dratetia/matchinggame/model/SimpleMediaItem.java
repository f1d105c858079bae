/*
 * Holds a media item as parsed from the backend and exposes it through the MediaItem accessors.
 * The media kind is derived from the raw type string by MediaType.of, and the source URL is
 * normalised by prepareUrl on every read. Thumbnail accessors reuse the main source and size, and
 * caption always returns null. Parcel reading mirrors writing field for field, with request
 * headers appended last as two parallel string arrays of keys and values.
 */
package com.dratetia.matchinggame.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple media item as received from the backend.
 */
public class SimpleMediaItem implements Parcelable, MediaItem {

    public static final String TYPE_AUDIO = "audio";

    /**
     * prepareUrl checks these with startsWith, so HTTP_PREFIX alone also accepts https URLs;
     * HTTPS_PREFIX is used only to build the scheme put in front of incomplete paths.
     */
    public static final String HTTP_PREFIX = "http";
    public static final String HTTPS_PREFIX = "https";
    public static final String FILE_PREFIX = "file";

    public String id;

    /** What type of content is this? Parsed into a {@link MediaType} by {@link #type()}. */
    public String type;

    /** The title of the resource. */
    public String title;

    /** List of strings/elements to represent the title alternatively (mathML). */
    public List<Content> displayTitle;

    public String alt;

    public String longDescription;

    /** URL of the media file resource. */
    public String src;

    /** Width of the media. */
    public int width;

    /** Height of the media. */
    public int height;

    /**
     * May be null. After a parcel round trip, an empty map also comes back as null, because
     * readRequestHeaders creates a map only when at least one key was written.
     */
    public Map<String,String> requestHeaders;

    public static final Creator<SimpleMediaItem> CREATOR = new Creator<SimpleMediaItem>() {
        @Override
        public SimpleMediaItem createFromParcel(Parcel source) {
            return new SimpleMediaItem(source);
        }

        @Override
        public SimpleMediaItem[] newArray(int size) {
            return new SimpleMediaItem[size];
        }
    };

    public SimpleMediaItem() {
        super();
    }

    /**
     * The read order must match writeToParcel exactly, since Parcel values carry no names;
     * reordering either side shifts every later field.
     */
    protected SimpleMediaItem(Parcel parcel) {
        id = parcel.readString();
        type = parcel.readString();
        title = parcel.readString();
        displayTitle = parcel.createTypedArrayList(Content.CREATOR);
        alt = parcel.readString();
        longDescription = parcel.readString();
        src = parcel.readString();
        width = parcel.readInt();
        height = parcel.readInt();
        // Headers are read last, matching writeRequestHeaders being the final write.
        readRequestHeaders(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeTypedList(displayTitle);
        dest.writeString(alt);
        dest.writeString(longDescription);
        dest.writeString(src);
        dest.writeInt(width);
        dest.writeInt(height);
        writeRequestHeaders(dest);
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public String alt() {
        return alt;
    }

    @Override
    public String longDescription() {
        return longDescription;
    }

    @Override
    public MediaType type() {
        return MediaType.of(type);
    }

    /**
     * Prefixes the source with "https:" unless it already starts with an http or file prefix.
     *
     * @return string containing the prepared source URL.
     */
    @Override
    public String src() {
        return prepareUrl(src);
    }

    @Override
    public int width() {
        return width;
    }

    @Override
    public int height() {
        return height;
    }

    @Override
    public String thumbnailUrl() {
        return src();
    }

    @Override
    public int thumbnailWidth() {
        return width();
    }

    @Override
    public int thumbnailHeight() {
        return height();
    }

    @Override
    public List<Content> displayTitle() {
        return displayTitle;
    }

    @Override
    public List<Content> caption() {
        return null;
    }

    protected String prepareUrl(String path) {
        boolean isComplete = !TextUtils.isEmpty(path) && (path.startsWith(HTTP_PREFIX) || path.startsWith(FILE_PREFIX));
        if (!isComplete) {
            path = HTTPS_PREFIX + ":" + path;
        }
        return path;
    }

    private void writeRequestHeaders(Parcel dest) {
        int len = requestHeaders != null ? requestHeaders.size() : 0;
        // Both arrays are always written, even with zero entries, so the reader always finds two
        // arrays at this position.
        String[] keys = new String[len];
        String[] values = new String[len];
        if (len > 0) {
            int i = 0;
            // Each key and its value are stored at the same index i, which keeps the two arrays
            // paired for readRequestHeaders.
            for (String key : requestHeaders.keySet()) {
                keys[i] = key;
                values[i] = requestHeaders.get(key);
                i++;
            }
        }
        dest.writeStringArray(keys);
        dest.writeStringArray(values);
    }

    private void readRequestHeaders(Parcel source) {
        String[] keys = source.createStringArray();
        String[] values = source.createStringArray();
        // The count comes from the keys array alone; values is indexed in step, relying on
        // writeRequestHeaders having written both arrays with the same length.
        int len = keys != null ? keys.length : 0;
        if (len > 0) {
            // The map is created only when there are headers, so zero entries leave requestHeaders
            // unchanged (null for a freshly parcelled item).
            requestHeaders = new HashMap<>(len);
            for (int i = 0; i < len; i++) {
                requestHeaders.put(keys[i], values[i]);
            }
        }
    }
}
