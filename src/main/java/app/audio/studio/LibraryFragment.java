/*
 * Builds a library screen from a toolbar and a tabbed ViewPager. The toolbar's back arrow forwards
 * to the host activity's back handling, and the ViewPager is filled by AudioFirstPagerAdapter.
 * initView sets up the toolbar first, then the tabs, and relies on onAttach having stored the host
 * activity.
 */
package app.audio.studio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.landaria.videotomp3.R;

import app.ui.AudioFirstPagerAdapter;

public class LibraryFragment extends BaseFragment {
    private AudioFirstPagerAdapter pagerAdapter;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Activity hostActivity;

    /**
     * setupWithViewPager creates one tab per adapter page, and the two labels are then set on
     * indexes 0 and 1. The adapter is given the activity's fragment manager, not this fragment's
     * child manager.
     */
    private void setupTabs() {
        this.pagerAdapter = new AudioFirstPagerAdapter(requireActivity().getSupportFragmentManager());
        this.viewPager = (ViewPager) this.findView(R.id.view_pager);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabLayout = (TabLayout)this.findView(R.id.tab_layout);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.getTabAt(0).setText(R.string.audio);
        this.tabLayout.getTabAt(1).setText(R.string.video);
    }

    private void setupToolbar() {
        this.toolbar = (Toolbar)this.findView(R.id.toolbar);
        this.toolbar.setTitle(this.getString(R.string.library));
        this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        this.toolbar.setNavigationOnClickListener(view -> this.onToolbarBackClick(view));
    }

    /**
     * Uses hostActivity, which onAttach sets, so the toolbar works only while the fragment is
     * attached.
     */
    private void onToolbarBackClick(View v) {
        this.hostActivity.onBackPressed();
    }

    /**
     * Casts the context to Activity, so the host must be an Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.hostActivity = (Activity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void initView() {
        this.setupToolbar();
        this.setupTabs();
    }
}
