/*
 * Lets the user choose a start and end inside a decoded audio file and saves that range as a new
 * named file. onCreate reads the source paths and extension from the intent, sets the range bar to
 * span the file's duration in milliseconds and fills the name field from the file name. save
 * checks the name, a minimum length and a free output path, then hands a cut command to CutService
 * and waits for its callback. On success the file is added to the media store and the activity
 * finishes with OUTPUT_TITLE and OUTPUT_PATH; on failure the partial output is deleted.
 */
package dream.project.com.ringdroid;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.landaria.videotomp3.R;
import com.landaria.videotomp3.custom.RangeSeekBar;
import com.landaria.videotomp3.service.CutService;
import com.landaria.videotomp3.utils.DurationHelper;
import com.landaria.videotomp3.utils.MediaUtils;

import java.io.File;
import java.util.Locale;

import app.audio.studio.AudioFragment;

/**
 * The audio editor: the decoded WAV given as file_name is cut from the chosen start to end and
 * saved as NAME plus the given extension under Video2Mp3/Audio, then recorded in the media store. The result carries OUTPUT_TITLE
 * and OUTPUT_PATH; leaving without saving gives RESULT_CANCELED.
 */
public class RingdroidEditActivity extends AppCompatActivity {
    public static final String OUTPUT_TITLE = "OUTPUT_TITLE";
    public static final String OUTPUT_PATH = "OUTPUT_PATH";
    /**
     * Output files are written under this fixed absolute path regardless of the storage the device
     * reports.
     */
    private static final String AUDIO_DIR = "/storage/emulated/0/Video2Mp3/Audio/";

    private String wavPath;
    private String extension;
    private RangeSeekBar<Long> rangeSeekBar;
    private TextView startText;
    private TextView endText;
    private EditText nameInput;
    /**
     * Set while a conversion runs so extra taps on save start no second job; the callback clears
     * it in both outcomes.
     */
    private boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringdroid_edit);
        Intent intent = getIntent();
        wavPath = intent.getStringExtra(AudioFragment.extraFileName);
        extension = intent.getStringExtra(AudioFragment.extraExtension);
        String source = intent.getStringExtra(AudioFragment.extraFileCut);

        startText = findViewById(R.id.tv_start);
        endText = findViewById(R.id.tv_end);
        nameInput = findViewById(R.id.edt_name_file);
        rangeSeekBar = (RangeSeekBar<Long>) findViewById(R.id.range_seek_bar);
        ((TextView) findViewById(R.id.tv_song)).setText(new File(source != null ? source : wavPath).getName());

        // The range bar works in milliseconds, from 0 to this duration.
        long length = DurationHelper.getDuration(this, wavPath);
        rangeSeekBar.setRangeValues(0L, length);
        rangeSeekBar.setOnRangeSeekBarChangeListener((bar, min, max) -> showRange());
        showRange();
        String name = new File(wavPath).getName();
        // Only the last extension is dropped: "mix.take2.wav" becomes "mix.take2", and a name
        // without a dot is kept whole.
        nameInput.setText(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    private void showRange() {
        startText.setText(MediaUtils.formatDuration(rangeSeekBar.getSelectedMinValue()));
        endText.setText(MediaUtils.formatDuration(rangeSeekBar.getSelectedMaxValue()));
    }

    private void save() {
        if (saving) {
            return;
        }
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        long start = rangeSeekBar.getSelectedMinValue();
        long end = rangeSeekBar.getSelectedMaxValue();
        // The selection must span at least 1000 ms; 0 to 999 is rejected.
        if (end - start < 1000) {
            Toast.makeText(this, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        // The extension is appended as given, so it must carry its own dot for the name to end in
        // one.
        File output = new File(AUDIO_DIR + name + extension);
        if (output.exists()) {
            Toast.makeText(this, getString(R.string.same_name_file), Toast.LENGTH_SHORT).show();
            return;
        }
        // Creates Video2Mp3/Audio when missing; the result is not checked, so a failure surfaces
        // only as a failed conversion.
        output.getParentFile().mkdirs();
        saving = true;
        // Start and duration are passed in seconds: a range of 1500 to 4000 ms gives "-ss 1.500"
        // and "-t 2.500". The chosen name is also written as the title tag.
        String[] command = {"-ss", seconds(start), "-t", seconds(end - start), "-i", wavPath,
                "-metadata", "title=" + name, output.getAbsolutePath()};
        CutService.executeConversion((code, log) -> {
            saving = false;
            if (code == 0) {
                MediaUtils.addAudioToMediaStore(output.getAbsolutePath(), output.getName(), this);
                Intent result = new Intent();
                result.putExtra(OUTPUT_TITLE, name);
                result.putExtra(OUTPUT_PATH, output.getAbsolutePath());
                setResult(RESULT_OK, result);
                finish();
            } else {
                // Deleting a partial file keeps the same name from being rejected as taken on the
                // next attempt.
                output.delete();
                Toast.makeText(this, getString(R.string.cannot_convert_this_file), Toast.LENGTH_SHORT).show();
            }
        }, command);
    }

    /**
     * Locale.US keeps a dot as decimal separator, so 1500 ms is always "1.500" and never "1,500".
     */
    private static String seconds(long ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }
}
