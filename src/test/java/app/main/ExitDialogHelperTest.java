/*
 * Checks the back-press handling of ExitDialogHelper on a Robolectric activity. With the dialog
 * enabled, a first back press returns false and shows a "press back again" toast, and a second
 * returns true and calls onDoubleBackPressed once. A DialogFragment shown under DIALOG_TAG makes
 * the helper report a showing dialog and consume back without counting another exit; disabling the
 * dialog then makes it report none.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.main.exit.ExitListener;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogHelperTest {
    @Test
    public void backAsksAgainExitsOnTheSecondAndIsConsumedByAShowingDialog() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-element array lets the anonymous listener count calls from inside its method.
        int[] exits = {0};
        ExitDialogHelper helper = new ExitDialogHelper.Builder(activity, new ExitListener() {
            @Override
            public void onExit() {
            }

            @Override
            public void onDoubleBackPressed() {
                exits[0]++;
            }
        }).build();
        helper.setDialogEnabled(true);
        assertFalse(helper.isDialogShowing());
        assertFalse(helper.onBackPressed());
        assertEquals(activity.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
        // The second press in a row is treated as the double press and counted once.
        assertTrue(helper.onBackPressed());
        assertEquals(1, exits[0]);

        // Showing any DialogFragment under the helper's tag is enough for it to count as showing;
        // idle lets the fragment transaction complete.
        new DialogFragment().show(activity.getSupportFragmentManager(), ExitDialogHelper.DIALOG_TAG);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.isDialogShowing());
        assertTrue(helper.onBackPressed());
        assertEquals(1, exits[0]);
        helper.setDialogEnabled(false);
        // Disabling the dialog makes isDialogShowing false even though the fragment was never
        // dismissed.
        assertFalse(helper.isDialogShowing());
    }
}
