/*
 * Collects the string keys, action names and mode numbers that components pass through intents,
 * bundles and service commands, so that a sender and its receiver use the same literal. Each value
 * is a compile-time constant that is inlined where it is used, so changing one means recompiling
 * every class that reads it.
 */
package com.landaria.videotomp3.utils;

public class AppConstants {
    public static final String CHECK_ACTION = "CHECK";
    /**
     * Holds the same value as MediaUtils.FLAC_EXT.
     */
    public static final String FLAC_EXT = ".flac";
    /**
     * Holds the same value as ENTITY_KEY, so the two names address the same bundle entry and can
     * be swapped.
     */
    public static final String ENTITY_EXTRA_KEY = "enity";
    public static final String FAIL_STATUS = "FAIL";
    public static final String DIALOG_DECODE_KEY = "dialog_decode";
    public static final String EXTRA_MP4_VIDEO = "extra_mp4_video";
    public static final String EXTRA_3GP_VIDEO = "extra_3gp_video";
    public static final String EXTRA_VP9_STREAM = "extra_vp9_stream";
    public static final String EXTRA_INFO = "extra_info";
    public static final String EXTRA_AUDIO_ENTITY = "extra_audio_entity";
    public static final String EXTRA_AUDIO_ID = "extra_audio_id";
    public static final String EXTRA_AUDIO_BITRATE = "extra_audio_bitrate";
    public static final String EXTRA_OPEN_HOME = "extra_open_home";
    /**
     * These match MediaUtils.MODE_ONE and MODE_TWO, so a mode set with one class's constant
     * compares equal to the other's.
     */
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final String AUDIO_TYPE = "audio";
    public static final String VIDEO_TYPE = "video";
    public static final String ENTITY_KEY = "enity";
    public static final String AUDIO_ENTITY_KEY = "audio_enity";
    public static final String VIDEO_ENTITY_KEY = "video_enity";
    public static final String AUDIO_TITLE_KEY = "title_audio";
    public static final String NEW_FILE_PATH_KEY = "new_file_path";
    public static final String LOCAL_SAVE_FILE_KEY = "local_save_file";

    public static final String COMMAND_KEY = "command";
    public static final String DATA_KEY = "DATA";

    /**
     * The action is matched as an exact string, so code that starts the service must use this
     * constant rather than retyping the action.
     */
    public static final String START_SERVICE_ACTION = "start_servcie";
    public static final String STOP_SERVICE_ACTION = "stop_service";
    public static final String UPDATE_DATA_ACTION = "update_data";
    public static final String BUNDLE_KEY = "bundle";
}
