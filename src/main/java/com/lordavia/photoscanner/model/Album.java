/*
 * A mutable model of a media-store image folder or of an ad row in the album list: name, path,
 * image count, thumbnail and flags. Title is another name for the name field, so setTitle and
 * setName write the same value.
 */
package com.lordavia.photoscanner.model;

/**
 * An image folder of the media store, or an ad row in the album list; its title is its name.
 */
public class Album {
    private String name;
    private String path;
    private int count;
    private String thumbnail;
    /**
     * Marks an ad row rather than a folder.
     */
    private boolean ad;
    /**
     * There is no setter, so it keeps its default of false.
     */
    private boolean hidden;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public boolean isHidden() {
        return hidden;
    }
}
