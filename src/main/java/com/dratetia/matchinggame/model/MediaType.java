package com.dratetia.matchinggame.model;

import android.text.TextUtils;

/**
 * Known types of media objects received from the backend. Since that field comes as a string value,
 * this enum provides the translation from raw string to self-named constant.
 */
public enum MediaType {

    IMAGE, AUDIO, VIDEO, TEXT, UNKNOWN;

    private static final String IMAGE_TYPE_PREFIX = "image";

    private static final String VIDEO_TYPE_PREFIX = "video";

    private static final String TEXT_TYPE_PREFIX = "text";

    /**
     * Null or empty gives UNKNOWN. Matching is by prefix and checked in the order image, video,
     * text, e.g. "image/png" gives IMAGE. AUDIO is never returned. Leading whitespace is tolerated
     * only when the rest is exactly the bare word.
     */
    public static MediaType of(String type) {
        if (TextUtils.isEmpty(type)) {
            return UNKNOWN;
        } else if (TextUtils.equals(type.trim(), IMAGE_TYPE_PREFIX) || type.startsWith(IMAGE_TYPE_PREFIX)) {
            return IMAGE;
        } else if (TextUtils.equals(type.trim(), VIDEO_TYPE_PREFIX) || type.startsWith(VIDEO_TYPE_PREFIX)) {
            return VIDEO;
        } else if (TextUtils.equals(type.trim(), TEXT_TYPE_PREFIX) || type.startsWith(TEXT_TYPE_PREFIX)) {
            return TEXT;
        } else {
            return UNKNOWN;
        }
    }
}
