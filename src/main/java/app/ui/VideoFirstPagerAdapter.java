/*
 * Supplies a two-page pager with the video fragment at page 0 and the audio fragment at page 1.
 * Both fragments are created once in the constructor, and getItem returns those same objects. The
 * titles array only sets the page count, and positions past the two tabs return null.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.audio.studio.AudioFragment;
import app.audio.studio.VideoFragment;

public class VideoFirstPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private static final int TAB_VIDEO = 0;
    private static final int TAB_AUDIO = 1;
    private static final String VIDEO_TITLE = "Video";
    private static final String AUDIO_TITLE = "Audio";
    /**
     * getCount() returns this array's length, so adding a title needs a matching case in getItem().
     */
    private String[] titles = new String[]{VIDEO_TITLE, AUDIO_TITLE};

    private AudioFragment audioFragment;
    private VideoFragment videoFragment;

    public VideoFirstPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        audioFragment = new AudioFragment();
        videoFragment = new VideoFragment();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case TAB_VIDEO:
                return videoFragment;
            case TAB_AUDIO:
                return audioFragment;
            default:
                // getCount() keeps the pager to positions 0 and 1, so only a direct call reaches
                // this branch.
                return null;
        }
    }
}
