/*
 * Holds one scanned document's metadata (name, owning archive, URIs, thumbnail, description, size
 * in pixels, creation time) and can be passed between Android components as a Parcelable. The
 * write and read paths must handle the same eleven fields in the same order. The id starts at -1,
 * and ScannerRepository.saveDocument reads that value as "not yet stored".
 */
package com.lordavia.photoscanner.dblib;

import android.os.Parcel;
import android.os.Parcelable;

public class Document implements Parcelable {

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Eleven fields are written here and read back in this same order by the Parcel constructor;
    // adding, removing or reordering one on only one side shifts every later read.
    dest.writeLong(id);
    dest.writeString(name);
    dest.writeLong(archiveId);
    dest.writeLong(createdAt);
    dest.writeString(uri);
    dest.writeString(thumbnail);
    dest.writeString(mediaStoreUri);
    // Parcel here is given no boolean, so the flag travels as a byte, 1 or 0, and is decoded as
    // "not zero".
    dest.writeByte((byte) (createByMe ? 1 : 0));
    dest.writeString(description);
    dest.writeInt(width);
    dest.writeInt(height);
  }

  /**
   * -1 marks a document with no database row yet; saveDocument then looks the row up by URI
   * instead of trusting this id.
   */
  private long id = -1;
  private String name;
  private long archiveId;
  private long createdAt;
  private String uri;
  private String thumbnail;
  private String mediaStoreUri;
  private boolean createByMe;
  private String description;
  private int width;
  private int height;

  public long getArchiveId() {
    return archiveId;
  }

  public void setArchiveId(long archiveId) {
    this.archiveId = archiveId;
  }

  public Document() {
  }

  public long getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(long createdAt) {
    this.createdAt = createdAt;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public Document(long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public void setThumbnail(String thumbnail) {
    this.thumbnail = thumbnail;
  }

  public boolean isCreateByMe() {
    return createByMe;
  }

  public void setCreateByMe(boolean createByMe) {
    this.createByMe = createByMe;
  }

  public String getMediaStoreUri() {
    return mediaStoreUri;
  }

  public void setMediaStoreUri(String mediaStoreUri) {
    this.mediaStoreUri = mediaStoreUri;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  /**
   * Mirrors writeToParcel field for field, so both must change together.
   */
  protected Document(Parcel in) {
    id = in.readLong();
    name = in.readString();
    archiveId = in.readLong();
    createdAt = in.readLong();
    uri = in.readString();
    thumbnail = in.readString();
    mediaStoreUri = in.readString();
    createByMe = in.readByte() != 0;
    description = in.readString();
    width = in.readInt();
    height = in.readInt();
  }

  public static final Creator<Document> CREATOR = new Creator<Document>() {
    @Override
    public Document createFromParcel(Parcel in) {
      return new Document(in);
    }

    @Override
    public Document[] newArray(int size) {
      return new Document[size];
    }
  };
}
