package com.landaria.videotomp3.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One ffmpeg run handed to CutService as the "DATA" extra: its arguments, its output and what it
 * is made from. writeToParcel and Data(Parcel) keep the same field order.
 */
public class Data implements Parcelable {
    private String[] commands;
    private String outputName;
    private String outputPath;
    private int mediaType;
    private int duration;
    private String artist;
    private String album;

    /**
     * mediaType is 1 for an audio source and 2 for a video source; duration is in seconds.
     */
    public Data(String[] commands, String outputName, String outputPath, int mediaType, int duration, String artist, String album) {
        this.commands = commands;
        this.outputName = outputName;
        this.outputPath = outputPath;
        this.mediaType = mediaType;
        this.duration = duration;
        this.artist = artist;
        this.album = album;
    }

    protected Data(Parcel in) {
        commands = in.createStringArray();
        outputName = in.readString();
        outputPath = in.readString();
        mediaType = in.readInt();
        duration = in.readInt();
        artist = in.readString();
        album = in.readString();
    }

    public String[] getCommands() {
        return commands;
    }

    public String getOutputName() {
        return outputName;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The file after the first "-i" of the arguments, or null when there is none.
     */
    public String getInputPath() {
        for (int i = 0; i < commands.length - 1; i++) {
            if (commands[i].equals("-i")) {
                return commands[i + 1];
            }
        }
        return null;
    }

    /**
     * The folder the output is written to.
     */
    public String getOutputDir() {
        return outputPath == null ? null : new File(outputPath).getParent();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(commands);
        dest.writeString(outputName);
        dest.writeString(outputPath);
        dest.writeInt(mediaType);
        dest.writeInt(duration);
        dest.writeString(artist);
        dest.writeString(album);
    }

    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel source) {
            return new Data(source);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };
}
