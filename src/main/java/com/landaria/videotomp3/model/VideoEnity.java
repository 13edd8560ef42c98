/*
 * Parcelable record of a video item: its title, source path, thumbnail and output paths, duration
 * and MIME type. writeToParcel and the Parcel constructor move the six fields in one fixed order,
 * and CREATOR lets Android recreate instances on the receiving side of an Intent or Bundle.
 */
package com.landaria.videotomp3.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoEnity implements Parcelable {

    private String title, filePath;
    private String thumbnailPath, outputPath;
    private long duration;
    private String mimeType;

    /**
     * The parameters follow the parcel order: title, filePath, thumbnailPath, outputPath,
     * duration, mimeType.
     */
    public VideoEnity(String title, String filePath, String thumbnailPath, String outputPath, long duration, String mimeType) {
        this.title = title;
        this.filePath = filePath;
        this.thumbnailPath = thumbnailPath;
        this.outputPath = outputPath;
        this.duration = duration;
        this.mimeType = mimeType;
    }

    public long getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five strings and one long are written by position. Reordering them without changing
        // the Parcel constructor in the same way would give each read value to the wrong field.
        dest.writeString(this.title);
        dest.writeString(this.filePath);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.outputPath);
        dest.writeLong(this.duration);
        dest.writeString(this.mimeType);
    }

    /**
     * Leaves every string null and the duration zero.
     */
    public VideoEnity() {
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them; a null string comes back as
     * null.
     */
    protected VideoEnity(Parcel in) {
        this.title = in.readString();
        this.filePath = in.readString();
        this.thumbnailPath = in.readString();
        this.outputPath = in.readString();
        this.duration = in.readLong();
        this.mimeType = in.readString();
    }

    /**
     * This static CREATOR is required for Parcelable; Android calls createFromParcel to rebuild an
     * instance and newArray to allocate arrays.
     */
    public static final Parcelable.Creator<VideoEnity> CREATOR = new Parcelable.Creator<VideoEnity>() {
        @Override
        public VideoEnity createFromParcel(Parcel source) {
            return new VideoEnity(source);
        }

        @Override
        public VideoEnity[] newArray(int size) {
            return new VideoEnity[size];
        }
    };
}
