package com.dratetia.matchinggame.model;

import java.util.List;

/**
 * Common interface for {@link SimpleMediaItem} and other implementations that also want to use
 * the same functionality.
 */
public interface MediaItem {

    String id();

    String title();

    String alt();

    String longDescription();

    MediaType type();

    String src();

    int width();

    int height();

    /**
     * SimpleMediaItem answers the thumbnail methods with its main source and size.
     */
    String thumbnailUrl();

    int thumbnailWidth();

    int thumbnailHeight();

    List<Content> displayTitle();

    /**
     * May be null. SimpleMediaItem always returns null.
     */
    List<Content> caption();

}
