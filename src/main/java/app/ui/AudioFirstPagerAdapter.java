/*
 * Supplies a two-page pager with the audio studio fragment at page 0 and the video studio fragment
 * at page 1. Both fragments are built once in the constructor, and getItem hands back those same
 * objects. The titles array only sets the page count, and any position past the two tabs yields
 * null.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.audio.studio.AudioStudioFragment;
import app.audio.studio.VideoStudioFragment;

public class AudioFirstPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private static final int TAB_AUDIO = 0;
    private static final int TAB_VIDEO = 1;
    private String audioTitle = "Audio";
    private String videoTitle = "Video";
    /**
     * getCount() returns this array's length, so adding a title needs a matching case in getItem().
     */
    private String[] titles = new String[]{audioTitle, videoTitle};

    private AudioStudioFragment audioFragment;
    private VideoStudioFragment videoFragment;

    /**
     * FragmentPagerAdapter calls getItem only when its manager holds no fragment for that page, so
     * after a restore these instances may go unused.
     */
    public AudioFirstPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        audioFragment = new AudioStudioFragment();
        videoFragment = new VideoStudioFragment();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case TAB_AUDIO:
                return audioFragment;
            case TAB_VIDEO:
                return videoFragment;
            default:
                return null;
        }
    }
}
