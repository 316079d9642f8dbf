package com.lordavia.photoscanner.dblib;

import android.os.Parcel;
import android.os.Parcelable;

public class Archive implements Parcelable {

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Fields are written in a fixed order that the Parcel constructor must read back in the same
    // order.
    dest.writeLong(id);
    dest.writeString(name);
    dest.writeLong(createdAt);
    dest.writeInt(size);
  }

  private long id;
  private String name;
  private long createdAt;
  private int size;


  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public Archive(long id) {
    this.id = id;
  }

  public void setCreatedAt(long createdAt) {
    this.createdAt = createdAt;
  }

  public long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Reads id, name, createdAt, size in the order writeToParcel wrote them; reordering either side
   * corrupts every later field.
   */
  protected Archive(Parcel in) {
    id = in.readLong();
    name = in.readString();
    createdAt = in.readLong();
    size = in.readInt();
  }

  public static final Creator<Archive> CREATOR = new Creator<Archive>() {
    @Override
    public Archive createFromParcel(Parcel in) {
      return new Archive(in);
    }

    @Override
    public Archive[] newArray(int size) {
      return new Archive[size];
    }
  };
}
