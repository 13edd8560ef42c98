/*
 * Foreground service that runs one FFmpeg conversion described by the "DATA" extra and reports how
 * it ends. onStartCommand copies the job fields, posts the foreground notification, and hands the
 * command array to FfmpegAsyncTask on the thread-pool executor. handleResult is the body of the
 * lambda that onCreate passes to Config.c; it refreshes the notification text and posts the
 * percent to MainActivity.handler. When the task reports back, onConversionFinished publishes,
 * cancels or fails the run and calls stopSelf. onDestroy then uses the failed flag and
 * MainActivity.launchCount to show a toast or delete the output, and it broadcasts "update_data".
 */
package com.landaria.videotomp3.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.d_2;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.p.e_2;
import com.landaria.videotomp3.R;
import com.landaria.videotomp3.activity.MainActivity;
import com.landaria.videotomp3.model.AudioEnity;
import com.landaria.videotomp3.model.Data;
import com.landaria.videotomp3.model.VideoEnity;
import com.landaria.videotomp3.utils.FfmpegAsyncTask;
import com.landaria.videotomp3.utils.MediaUtils;
import com.landaria.videotomp3.utils.PrefsManager;

import java.io.File;
import java.math.BigDecimal;

public class CutService extends Service {
    private String[] inputFiles;
    private String treeUri;
    private String inputPath;
    private String outputPath;
    private String outputName;
    private String outputDir;
    /**
     * Used as the divisor for the progress percent and, multiplied by 1000, as the total passed to
     * formatDuration. It must be non-zero whenever updateProgress runs, because that method
     * divides by it.
     */
    private int duration;
    private Data data;
    private AudioEnity audioInfo = null;
    private VideoEnity videoInfo = null;
    private int mediaType;
    private int progress = 0;
    /**
     * Set by onConversionFinished and read by onDestroy to choose between reporting completion and
     * deleting the output.
     */
    private boolean failed = false;
    private boolean pending = false;

    private static final int NOTIFICATION_ID = 12;
    private static final String CONVERT_TAG = "AudioConvert";

    private Notification notification;
    private ProgressDialog progressDialog;

    private final static String CHANNEL_ID = "audio_rec111ord_chanel_id";
    private final static String CHANNEL_NAME = "audio_record";
    private final static String CHANNEL_DESCRIPTION = "audio_record11_description";
    private static final int PRIORITY_HIGH = 1;
    private static final int IMPORTANCE_LOW = 2;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private Handler handler;

    private void startForegroundNotification() {
        systemNotificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // Channels exist from API 26 onward; on older releases the builder's channel id is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (systemNotificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription(CHANNEL_DESCRIPTION);
                notificationChannel.enableVibration(false);
                systemNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent with request code 0 and replaces
        // its extras.
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // updateProgress posts through this manager; the other manager field is used just for
        // creating the channel.
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(getString(R.string.convert));
        notificationBuilder.setContentText(getString(R.string.convert_is_running));
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setContentIntent(intent);
        // 1 equals NotificationCompat.PRIORITY_HIGH, which matters before API 26; from API 26 the
        // channel's low importance applies instead.
        notificationBuilder.setPriority(PRIORITY_HIGH);

        // updateProgress later calls notify with the same id, 12, so its text replaces this
        // foreground notification instead of adding a second one.
        this.startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }

    private void runCommands(String[] values) {
        executeConversion((returnCode, output) -> onConversionFinished(returnCode, output), values);
    }

    public static void executeConversion(e_2 executeCallback, String[] values) {
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting on
        // the default serial executor.
        new FfmpegAsyncTask(values, executeCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void handleResult(LogMessage statistics) {
        // Values without a b() string are dropped; otherwise that string becomes the time argument
        // to updateProgress.
        if (statistics != null && statistics.b() != null) {
            updateProgress(false, statistics.b());
            Handler handler = MainActivity.handler;
            if (handler != null) {
                // The message has what = 1 and carries the boxed percent that updateProgress just
                // computed; nothing is sent while MainActivity.handler is null.
                handler.sendMessage(handler.obtainMessage(1, this.progress));
            }
        }
    }

    private void onConversionFinished(int returnCode, String output) {
        // Return code 0 is success. Code 255 matches neither branch, so with 255 the state is left
        // as it is and the service is not stopped here.
        if (returnCode == 0) {
            failed = false;
            // A non-zero launchCount is treated as a cancel request: the counter is reset, the
            // output deleted instead of published, and the service stops.
            if (MainActivity.launchCount == 0) {
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.parse("file://" + outputPath));
                sendBroadcast(intent);

                // Rewrites the notification as finished before stopSelf leads to onDestroy.
                updateProgress(true, "");
                stopSelf();

            } else {
                MainActivity.launchCount = 0;
                handler.removeCallbacksAndMessages(null);

                d_2.a();
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
                Toast.makeText(getApplicationContext(), getString(R.string.cancel_convert), Toast.LENGTH_SHORT).show();
                // Marked failed, so onDestroy does not report the cancelled run as complete.
                failed = true;
                stopSelf();
            }
        } else if (returnCode != 255) {
            failed = true;
            if (outputPath != null) {
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            Intent fail = new Intent("FAIL");
            sendBroadcast(fail);
            stopSelf();
            Toast.makeText(getApplicationContext(), getString(R.string.cannot_convert_this_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gives the output size with two decimals, rounded half-even. For example, 512000 bytes is
     * 500.00 Kb, while 2048000 bytes is 2000 Kb, which reaches 1000 and so becomes 1.95 Mb.
     */
    private String getFileSizeText() {
        File file = new File(Uri.parse(outputPath) + "");
        double folderSize = MediaUtils.getFolderSize(file);
        double sizeKb = folderSize / 1024.0d;
        if (sizeKb >= 1000.0d) {
            BigDecimal bigDecimal = new BigDecimal(sizeKb / 1024.0d).setScale(2, BigDecimal.ROUND_HALF_EVEN);
            return bigDecimal + " Mb";
        }
        BigDecimal bigDecimal2 = new BigDecimal(sizeKb).setScale(2, BigDecimal.ROUND_HALF_EVEN);
        return bigDecimal2 + " Kb";
    }

    public void startStatisticsCallback() {
        Config.c(statistics -> handleResult(statistics));
    }

    public void updateProgress(boolean finished, String time) {
        // The finished text shows the full duration on both sides of the slash, followed by 100%
        // and the current output size.
        if (finished) {
            if (new File(outputPath).exists()) {
                int encodingTimeSeconds = (int) MediaUtils.getEncodingTimeSeconds(time, duration);
                this.progress = encodingTimeSeconds / duration;
                notificationBuilder.setContentText(MediaUtils.formatDuration(duration * 1000) + " / " + MediaUtils.formatDuration(duration * 1000) + " (100%) " + MediaUtils.formatBytesDecimal(MediaUtils.getFolderSize(new File(outputPath))));
                this.notification = notificationBuilder.build();
                notificationManager.notify(NOTIFICATION_ID, this.notification);
            }
        } else if (new File(outputPath).exists()) {
            int encodingTimeSeconds = (int) MediaUtils.getEncodingTimeSeconds(time, duration);
            // The percent is the whole seconds done times 100, divided by duration and truncated;
            // for example, 45 of 180 gives 4500 / 180 = 25.
            this.progress = (encodingTimeSeconds * 100) / duration;
            notificationBuilder.setContentText(MediaUtils.formatDuration(encodingTimeSeconds * 1000) + " / " + MediaUtils.formatDuration(duration * 1000) + " (" + this.progress + "%) " + MediaUtils.formatBytesDecimal(MediaUtils.getFolderSize(new File(outputPath))));
            this.notification = notificationBuilder.build();
            notificationManager.notify(NOTIFICATION_ID, this.notification);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, which runs on the main thread, so the Handler is bound to the main
        // looper; the cancel paths clear its queue.
        handler = new Handler();
        treeUri = PrefsManager.getInstance().getWithDefault("treeUri", String.class, null);
        // Runs in onCreate, before onStartCommand launches the conversion.
        startStatisticsCallback();
    }

    @Override
    public void onDestroy() {
        // There are three outcomes. A normal finish announces completion, a non-zero launchCount
        // deletes the output as a cancel, and a failed run deletes the output. Every branch
        // broadcasts "update_data".
        try {
            if (!failed) {
                if (MainActivity.launchCount == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.complete_convert), Toast.LENGTH_SHORT).show();

                    Intent updateData = new Intent("update_data");
                    sendBroadcast(updateData);

                    Intent showAds = new Intent("SHOW_ADS");
                    sendBroadcast(showAds);


                    // Below Android 10, the finished file is announced to the media scanner here
                    // as well.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        intent.setData(Uri.parse("file://" + outputPath));
                        sendBroadcast(intent);
                    }

                } else {
                    // Resets the shared counter, so the next conversion does not inherit this
                    // cancel request.
                    MainActivity.launchCount = 0;
                    handler.removeCallbacksAndMessages(null);

                    d_2.a();
                    File file = new File(outputPath);
                    if (file.exists()) {
                        file.delete();
                    }

                    Intent updateData = new Intent("update_data");
                    sendBroadcast(updateData);

                    Toast.makeText(this, getString(R.string.cancel_convert), Toast.LENGTH_SHORT).show();
                }
            } else {
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }

                Intent updateData = new Intent("update_data");
                sendBroadcast(updateData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private NotificationManager systemNotificationManager;
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra is read without a null check, so the "DATA" Parcelable must be present.
        Data data = intent.getParcelableExtra("DATA");

        inputFiles = data.getCommands();
        outputPath = data.getOutputPath();
        mediaType = data.getMediaType();
        inputPath = data.getInputPath();
        outputName = data.getOutputName();
        outputDir = data.getOutputDir();
        duration = data.getDuration();

        // A mediaType of 1 reads the "enity" extra as an audio item; any other value reads it as a
        // video item.
        if (mediaType == 1) {
            audioInfo = intent.getParcelableExtra("enity");
        } else videoInfo = intent.getParcelableExtra("enity");

        // The notification exists before the first statistics line can update it.
        startForegroundNotification();
        // The conversion runs asynchronously, so this method returns while the task is still
        // working.
        runCommands(inputFiles);
        Toast.makeText(getApplicationContext(), getString(R.string.start_convert), Toast.LENGTH_SHORT).show();
        // START_NOT_STICKY means that if the process is killed, the service is not recreated to
        // resume the job.
        return Service.START_NOT_STICKY;
    }
}
