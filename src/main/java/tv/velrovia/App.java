/*
 * Starts crash reporting as early as the app process allows, with each report sent by email in the
 * message body rather than as an attached file.
 */
package tv.velrovia;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.annotation.AcraMailSender;

@AcraMailSender(
        mailTo = "feedback@mail.example",
        reportAsFile = false,
        reportFileName = "report.txt")
public class App extends Application {

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);

        // Calling init here, before onCreate runs, means a crash later in startup can still be
        // caught and reported.
        ACRA.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
