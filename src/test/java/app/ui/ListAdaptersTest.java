/*
 * Binds one row each of the video and audio grid adapters under Robolectric and reads the duration
 * text they show. The default time zone is switched to a half-hour offset for the test and
 * restored afterwards, so a duration of 125000 ms must still read 02:05.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.landaria.videotomp3.R;
import com.landaria.videotomp3.model.AudioEnity;
import com.landaria.videotomp3.model.VideoEnity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {
    /**
     * Saved when the test class is built, so restoreZone can put back the JVM-wide default that
     * the test changes.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void gridRowsBindAndLengthsIgnoreAHalfHourTimeZone() {
        // Asia/Kolkata is five and a half hours from UTC, so a duration formatted with the zone
        // applied would not read 02:05.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);

        VideoAdapter videos = new VideoAdapter(activity, List.of(new VideoEnity("1", "clip", null, null, 125000, "/v/clip.mp4")), null, 1, false);
        VideoAdapter.VideoViewHolder videoRow = videos.onCreateViewHolder(parent, 0);
        videos.onBindViewHolder(videoRow, 0);
        // 125000 ms is 2 minutes 5 seconds, shown as two-digit minutes and seconds.
        assertEquals("02:05", ((TextView) videoRow.itemView.findViewById(R.id.duration)).getText().toString());

        AudioEnity song = new AudioEnity();
        song.setArtist("song");
        song.setDuration(125000);
        AudioAdapter audios = new AudioAdapter(activity, List.of(song), null, false);
        AudioAdapter.AudioViewHolder audioRow = audios.onCreateViewHolder(parent, 0);
        audios.onBindViewHolder(audioRow, 0);
        // The audio row shows the duration in its name_artist view in place of the artist text set
        // above.
        assertEquals("02:05", ((TextView) audioRow.itemView.findViewById(R.id.name_artist)).getText().toString());
    }
}
