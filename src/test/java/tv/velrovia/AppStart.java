/*
 * Starts the app the way a launcher would and prints what its first screen shows. The launcher
 * activity's class comes from the manifest's launch intent, and Robolectric sets it up. The run
 * then pumps the main looper until a channel row exists, and keeps pumping for one more second so
 * late callbacks can land. After that it prints any dialog that is still showing, the latest
 * toast, and each laid-out channel row with its name, current show and progress.
 */
package tv.velrovia;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, not a test: Robolectric creates App from the manifest, this starts the
 * launcher activity against the stand-in server (stubs/tv_server.py) and prints what the screen
 * then shows. Run it with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The class to start is read from the manifest instead of being named here, so this
        // follows whichever activity the manifest marks as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("tv.velrovia");
        final ActivityController<?> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup();
        // Returns once the first row is bound; the current-shows answer, the toast and the dialog
        // may still be on their way.
        TestServer.waitFor(() -> controller.get().findViewById(R.id.channel_name) != null);
        // There is no event to wait on for those later callbacks, so the looper keeps idling for a
        // fixed second.
        long settle = System.currentTimeMillis() + 1000;
        // The condition only becomes true after the deadline, so waitFor runs the main looper
        // every 20 ms until then.
        TestServer.waitFor(() -> System.currentTimeMillis() > settle);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that has already been dismissed, so only a showing
        // one is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.alertTitle)).getText()
                    + " / " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The view pager's first child is taken to be the channel RecyclerView, as in
        // MainActivityTest.channelList.
        RecyclerView list = (RecyclerView) ((ViewGroup) controller.get().findViewById(R.id.viewpager)).getChildAt(0);
        // Only rows the RecyclerView has laid out are its children, so channels off screen are not
        // printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("Channel: " + ((TextView) row.findViewById(R.id.channel_name)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.tv_show_name)).getText()
                    + " | " + ((ProgressBar) row.findViewById(R.id.tv_show_progress)).getProgress() + "%");
        }
    }
}
