package com.lordavia.photoscanner.model;

/**
 * An exported PDF: its path, the image it was made from (single pages only), its thumbnail and
 * page count, and the size and date read from disk. A placeholder stands for an ad row.
 */
public class PdfFile {
    private String path;
    /**
     * Set only for a PDF of a single page; stays null otherwise.
     */
    private String source;
    private String thumbnailPath;
    private int pages;
    /**
     * Size and date are read from disk when the entry is built and do not follow later changes to
     * the file.
     */
    private long size;
    private long lastModified;
    /**
     * Check this before reading the file fields: a placeholder marks an ad row, not a file.
     */
    private boolean placeholder;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }
}
