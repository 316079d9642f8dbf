package com.lordavia.photoscanner.model;

/**
 * One image of the media store: its row id, content uri, file uri and orientation in degrees.
 */
public class ImageItem {
    /**
     * Row id of the image in the media store.
     */
    private long id;
    /**
     * Both uris are held as plain strings.
     */
    private String contentUri;
    private String fileUri;
    /**
     * Degrees, so zero means the image needs no turning.
     */
    private int orientation;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContentUri() {
        return contentUri;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
