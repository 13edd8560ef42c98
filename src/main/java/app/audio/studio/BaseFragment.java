/*
 * Gives the fragments of this package a shared base. onAttach stores the context so getContext can
 * return it, and onPause and onResume keep the paused flag current. onViewCreated calls the
 * subclass's initView once the view exists. Helpers add or replace fragments in the host
 * activity's container with slide animations and back-stack entries, and findView looks up views
 * inside this fragment's root view.
 */
package app.audio.studio;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import com.landaria.videotomp3.R;

public abstract class BaseFragment extends Fragment {

	/**
	 * Set in onAttach and never cleared here, so getContext keeps returning it even after the
	 * fragment detaches.
	 */
	public Context context = null;
	/**
	 * True between onPause and onResume; starts out false.
	 */
	public boolean paused = false;

	/*
	 * Prefers the context captured in onAttach over the fragment's own one.
	 */
	@Override
	public Context getContext() {
		if (context != null) {
			return context;
		} else {
			return super.getContext();
		}
	}

	@Override
	public void onAttach(Context appContext) {
		super.onAttach(appContext);
		this.context = appContext;
	}

	public void onPause() {
		super.onPause();
		this.paused = true;
	}

	public void onResume() {
		super.onResume();
		this.paused = false;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after the view is created, so subclasses can call findView inside initView.
		this.initView();

	}

	public abstract void initView();

	public void addFragment(Fragment fragment, int layoutID) {
		// A plain commit is tried first. If it throws, for instance once the activity has saved
		// its state, the same transaction is rebuilt and committed with commitAllowingStateLoss.
		try {
			requireActivity().getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
							R.anim.animation_left_to_right, R.anim.animation_right_to_left)
					.add(layoutID, fragment, fragment.getClass().getName()).addToBackStack(null).commit();
		} catch (Exception e) {
			e.printStackTrace();
			requireActivity().getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
							R.anim.animation_left_to_right, R.anim.animation_right_to_left)
					.add(layoutID, fragment, fragment.getClass().getName()).addToBackStack(null).commitAllowingStateLoss();

		}
	}

	public View findView(@IdRes int id) {
		// getView is null before onCreateView returns and after the view is destroyed, so a call
		// outside that window fails.
		return getView().findViewById(id);
	}

	public void replaceFragment(Fragment fragment, int layoutID) {
		try {
			// Same commit fallback as addFragment.
			requireActivity().getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
							R.anim.animation_left_to_right, R.anim.animation_right_to_left)
					.replace(layoutID, fragment, fragment.getClass().getName()).addToBackStack(null).commit();
		} catch (Exception e) {
			e.printStackTrace();
			requireActivity().getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
							R.anim.animation_left_to_right, R.anim.animation_right_to_left)
					.replace(layoutID, fragment, fragment.getClass().getName()).addToBackStack(null).commitAllowingStateLoss();

		}

	}
}
