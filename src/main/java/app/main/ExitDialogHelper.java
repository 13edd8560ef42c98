package app.main;

import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import app.main.exit.ActivityUtils;
import app.main.exit.DialogUtils;
import app.main.exit.ExitAdHelper;
import app.main.exit.ExitListener;

/**
 * Handles back presses with an exit dialog or a "press again to exit" toast.
 */
public class ExitDialogHelper
{
	public static final String DIALOG_TAG = "BottomDialogExit";
	private static final int EXIT_INTERVAL_MS = 2000;
	private AppCompatActivity activity;
	private ExitListener exitListener;
	private boolean adsDisabled;
	/**
	 * Starts at 0, so the first back press always falls outside the exit window and shows the
	 * toast.
	 */
	private long lastBackPressTime = 0;
	private ExitAdHelper adHelper;
	private boolean compactStyle = false;

	private void notifyExit() {
		if (exitListener != null) exitListener.onExit();
	}

	/**
	 * Exit needs two presses within EXIT_INTERVAL_MS. For example, a toast at t=10000 ms and a
	 * press at t=11500 ms gives 1500 <= 2000, so onDoubleBackPressed fires and true is returned.
	 * With no listener there is no toast and the result is always false.
	 */
	private boolean handleBackPress() {
		if (exitListener != null) {
			if (System.currentTimeMillis() - lastBackPressTime <= EXIT_INTERVAL_MS) {
				exitListener.onDoubleBackPressed();
				return true;
			} else {
				Toast.makeText(activity, activity.getResources()
						.getString(R.string.press_back_again), Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			}
		}

		return false;
	}

	public void setDialogEnabled(boolean enabled) {
		if (activity != null) ActivityUtils.setDialogEnabled(activity, enabled);
	}

	/**
	 * You must call this in Activity's onBackPressed to handle exit dialog.
	 * @return true if you need to prevent default back press.
	 */
	public boolean onBackPressed() {
		// Compact style takes this branch even when the dialog is disabled.
		if (compactStyle || ActivityUtils.isDialogEnabled(activity)) {
			// While the dialog is showing, the full style consumes the back press. The compact
			// style returns false so the default back handling runs.
			if (DialogUtils.isShowing(activity)) return !compactStyle;
			return handleBackPress();
		}
		return handleBackPress();
	}

	public boolean isDialogShowing() {
		if (ActivityUtils.isDialogEnabled(activity)) return DialogUtils.isShowing(activity);
		return false;
	}

	private ExitDialogHelper(Builder bd) {
		activity = bd.activity;
		exitListener = bd.exitListener;
		adsDisabled = bd.noAds;
		// The builder's animated flag selects the compact style, which replaces bd.exitAnim as the
		// dialog layout.
		compactStyle = bd.animated;

		// Configure this utility class to load ad unit for exit ad.
		ActivityUtils.setAdUnitId(bd.activity, bd.adUnitId);

		// Configure the bottom sheet dialog for exiting application.
		DialogUtils.with(activity)
				.setStyle(0)
				.setPosition(1)
				.setSize(90)
				.setAnimated(false)
				.setLayout(compactStyle ? R.layout.exit_dialog_compact : bd.exitAnim)
				.setListener(exitListener)
				.apply();

		// With ads disabled, adHelper stays null and no exit ad is prepared.
		if (!adsDisabled) {
			adHelper = new ExitAdHelper.Builder(activity).setAdUnitId(bd.adUnitId)
					.setShowBanner(bd.showBanner)
					.setLayout(bd.enterAnim)
					.setFullscreen(bd.fullscreen)
					.setOnExitListener(() -> notifyExit())
					.build();
		}
	}

	public static class Builder
	{
		private AppCompatActivity activity;
		private ExitListener exitListener;
		private String adUnitId;
		private boolean noAds = false;
		private boolean showBanner = true;
		private int enterAnim = 0;
		private int exitAnim = 0;
		private boolean animated = false;
		private boolean fullscreen;

		/**
		 * Only this constructor sets the default ad page layout. The other constructors leave
		 * enterAnim at 0 unless setEnterAnim is called.
		 */
		public Builder(AppCompatActivity act) {
			activity = act;
			// Default layout for the exit ad page.
			enterAnim = R.layout.exit_ad_page;
		}

		public Builder(AppCompatActivity act, ExitListener listener) {
			activity = act;
			exitListener = listener;
		}

		public Builder(AppCompatActivity act, String adUnitId, ExitListener listener) {
			activity = act;
			this.adUnitId = adUnitId;
			exitListener = listener;
		}

		public ExitDialogHelper build() {
			return new ExitDialogHelper(this);
		}

		/**
		 * Set to false if you don't want show ad banner. Default = true
		 */
		public Builder setShowBanner(boolean showBanner) {
			this.showBanner = showBanner;
			return this;
		}

		/**
		 * Set to true if you don't want to show advertisement.
		 */
		public Builder setNoAds(boolean noAds) {
			this.noAds = noAds;
			return this;
		}

		/**
		 * Default is false.
		 */
		public Builder setAnimated(boolean animated) {
			this.animated = animated;
			return this;
		}

		/**
		 * Set layout for the exit ad page.
		 */
		public Builder setEnterAnim(@LayoutRes int enterAnim) {
			this.enterAnim = enterAnim;
			return this;
		}

		/**
		 * Set layout for the exit dialog.
		 * Ignored if {@link #setAnimated} is true.
		 */
		public Builder setExitAnim(@LayoutRes int exitAnim) {
			this.exitAnim = exitAnim;
			return this;
		}

		public Builder setListener(ExitListener exitListener) {
			this.exitListener = exitListener;
			return this;
		}

		/**
		 * Set full screen for exiting ad page.
		 */
		public Builder setFullscreen(boolean enabled) {
			this.fullscreen = enabled;
			return this;
		}
	}
}
