/*
 * Shows that an exception reported without a crash reaches the user as a mail to the app's
 * feedback address. The test first registers a mail activity for mailto SENDTO intents, so the
 * report has somewhere to go. It then reports the exception and runs ACRA's SenderService work
 * step by hand. Finally it reads the intent the sender started.
 */
package tv.velrovia;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ACRA binds to the first App of a JVM: this class runs in a JVM of its own (see pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void handledExceptionIsMailedToFeedback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a mail app, as a device has one
        ComponentName mailApp = new ComponentName("example.mail", "example.mail.Compose");
        // startActivity resolves implicit intents only against filters that carry
        // CATEGORY_DEFAULT, hence the category next to the scheme.
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);

        // This writes the report file and schedules the sender; nothing is sent yet.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom in the channel list"));

        // The report is written and SenderService scheduled, which Robolectric's JobScheduler never runs.
        SenderService service = Robolectric.buildService(SenderService.class).create().get();
        // The config is built from the app, which carries the ACRA setup. Approving reports first
        // makes the service treat pending reports, including the one just written, as ready to
        // send.
        Intent work = new Intent()
                .putExtra(SenderService.EXTRA_ACRA_CONFIG, new CoreConfigurationBuilder(app).build())
                .putExtra(SenderService.EXTRA_APPROVE_REPORTS_FIRST, true);
        // onHandleWork is not public, so it is reached by reflection.
        Method onHandleWork = SenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, work);

        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        // The report text in the mail body carries the exception's message.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom in the channel list"));
    }
}
