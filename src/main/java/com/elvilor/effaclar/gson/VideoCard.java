package com.elvilor.effaclar.gson;

import com.google.gson.annotations.SerializedName;

/**
 * Abstract card holding a video reference from the file_name key, a thumbnail size read from JSON,
 * and a letterbox flag set at runtime.
 */
public abstract class VideoCard extends Card {

    @SerializedName("file_name")
    private String url;

    /**
     * Stays 0 when the JSON omits the key.
     */
    @SerializedName("thumbnail_width")
    public int thumbnailWidth = 0;

    @SerializedName("thumbnail_height")
    public int thumbnailHeight = 0;

    public String getURL() {
        return url;
    }

    private boolean isLetterboxed;

    public boolean isLetterboxed() {
        return isLetterboxed;
    }

    public void setLetterboxed(boolean letterboxed) {
        isLetterboxed = letterboxed;
    }
}
