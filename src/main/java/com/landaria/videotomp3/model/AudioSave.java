/*
 * Parcelable record of a saved audio file: its source type, name, path, cover path, duration and
 * file size. writeToParcel and the Parcel constructor handle the six fields in one fixed order,
 * and CREATOR lets Android rebuild instances from a Parcel.
 */
package com.landaria.videotomp3.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioSave implements Parcelable {

    private int sourceType;
    private String name, path, coverPath;
    private long duration, fileSize;

    /**
     * Leaves the strings null and the numbers zero until the setters fill them.
     */
    public AudioSave() {
    }

    public AudioSave(String name, String path, String sourcePath, String encoder, String bitrate, String channel) {
    }

    /**
     * The parameters follow the parcel order: sourceType, name, path, duration, coverPath,
     * fileSize.
     */
    public AudioSave(int sourceType, String name, String path, long duration, String coverPath, long fileSize) {
        this.sourceType = sourceType;
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.coverPath = coverPath;
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getName() {
        return name;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are written by position. Any reordering here must be matched in the Parcel
        // constructor, or the int, strings and longs are read into the wrong fields.
        dest.writeInt(this.sourceType);
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeLong(this.duration);
        dest.writeString(this.coverPath);
        dest.writeLong(this.fileSize);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a null string written
     * earlier comes back as null.
     */
    protected AudioSave(Parcel in) {
        this.sourceType = in.readInt();
        this.name = in.readString();
        this.path = in.readString();
        this.duration = in.readLong();
        this.coverPath = in.readString();
        this.fileSize = in.readLong();
    }

    /**
     * Android uses this static CREATOR to rebuild instances, and newArray to allocate arrays of
     * them.
     */
    public static final Parcelable.Creator<AudioSave> CREATOR = new Parcelable.Creator<AudioSave>() {
        @Override
        public AudioSave createFromParcel(Parcel source) {
            return new AudioSave(source);
        }

        @Override
        public AudioSave[] newArray(int size) {
            return new AudioSave[size];
        }
    };
}
