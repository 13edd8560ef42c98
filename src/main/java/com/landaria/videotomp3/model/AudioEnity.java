/*
 * Parcelable holder for an audio item: its title, artist, album, source path, duration, bitrate
 * and size, plus the paths of its output and thumbnail. writeToParcel and the Parcel constructor
 * must keep the same field order, because Parcel values are read back by position. CREATOR is the
 * hook Android uses to rebuild instances and arrays from a Parcel.
 */
package com.landaria.videotomp3.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioEnity implements Parcelable {

    private String title, artist, album, filePath;
    private long duration;
    private String outputPath;
    private String thumbnailPath;
    private long size;
    private int bitrate;

    /**
     * The parameters follow the parcel order rather than the order the fields are declared in.
     */
    public AudioEnity(String title, String artist, String album, String filePath, long duration, String outputPath, int bitrate, String thumbnailPath, long size) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.filePath = filePath;
        this.duration = duration;

        this.bitrate = bitrate;
        this.outputPath = outputPath;
        this.thumbnailPath = thumbnailPath;
        this.size = size;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getBitrate() {
        return bitrate;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are written by position in this order: title, artist, album, filePath, duration,
        // outputPath, bitrate, thumbnailPath, size. A null string survives the round trip, because
        // writeString and readString carry null.
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeString(this.album);
        dest.writeString(this.filePath);
        dest.writeLong(this.duration);
        dest.writeString(this.outputPath);
        dest.writeInt(this.bitrate);
        dest.writeString(this.thumbnailPath);
        dest.writeLong(this.size);
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * Leaves every string null and every number zero until the setters are called.
     */
    public AudioEnity() {
    }

    /**
     * Mirrors writeToParcel: the same types must be read in the same order, or every later field
     * comes back shifted. A field added to one method must be added at the same position in the
     * other.
     */
    protected AudioEnity(Parcel in) {
        this.title = in.readString();
        this.artist = in.readString();
        this.album = in.readString();
        this.filePath = in.readString();
        this.duration = in.readLong();
        this.outputPath = in.readString();
        this.bitrate = in.readInt();
        this.thumbnailPath = in.readString();
        this.size = in.readLong();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel; newArray allocates
     * typed arrays for lists of them.
     */
    public static final Creator<AudioEnity> CREATOR = new Creator<AudioEnity>() {
        @Override
        public AudioEnity createFromParcel(Parcel source) {
            return new AudioEnity(source);
        }

        @Override
        public AudioEnity[] newArray(int size) {
            return new AudioEnity[size];
        }
    };
}
