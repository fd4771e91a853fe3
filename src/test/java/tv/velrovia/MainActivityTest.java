/*
 * Drives MainActivity against a TestServer that answers both the config request and the
 * current-shows request. Each test registers the answers it needs, starts the server and builds
 * the activity. It then pumps the main looper until the callbacks have landed and checks the rows,
 * toasts, dialogs and started intents. CONF is shared with ChannelDetailActivityTest. Variants of
 * CONF are made by string replacement, so the replaced substrings must stay exactly as written in
 * CONF.
 */
package tv.velrovia;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import tv.velrovia.activities.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * show_dialog is the string "false", not a boolean, and tests flip it by text replacement.
     * tv_program_path points back at the same server, so /cur_shows is served there too.
     */
    static final String CONF = "{\"status\":\"ok\",\"toast_main\":\"Привет\",\"toast_ch_det\":\"Смотрите\",\"toast_player\":\"Запись\","
            + "\"dialogs\":[{\"show_dialog\":\"false\",\"title\":\"Новое\",\"message\":\"Архив за неделю\",\"link\":\"http://127.0.0.1:18080/news\"}],"
            + "\"tv_program_path\":\"" + TestServer.BASE + "\",\"channels\":["
            + "{\"name\":\"Первый\",\"path\":\"http://127.0.0.1:18080/live/1.m3u8\",\"path_dvr\":\"http://127.0.0.1:18080/dvr/1/\",\"image\":\"http://127.0.0.1:18080/1.png\",\"tv_show_id\":\"one\"},"
            + "{\"name\":\"Второй\",\"path\":\"http://127.0.0.1:18080/live/2.m3u8\",\"path_dvr\":\"http://127.0.0.1:18080/dvr/2/\",\"image\":\"http://127.0.0.1:18080/2.png\",\"tv_show_id\":\"two\"}]}";
    /**
     * The only current show belongs to tv_show_id "two", so channel "one" has no show and gets an
     * empty name.
     */
    static final String CUR_SHOWS = "[{\"nameChannel\":\"two\",\"nameShow\":\"Новости\",\"startTime\":\"202612161200\","
            + "\"endTime\":\"202612161300\",\"description\":\"\",\"dayOfWeek\":\"среда\",\"progress\":40}]";

    /**
     * A new server per test. Each test calls start() itself because the answers differ from test
     * to test.
     */
    private final TestServer server = new TestServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * This returns as soon as setup() finishes; the network answers arrive later, so callers wait.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The channel list is the first child of the view pager.
     */
    private static RecyclerView channelList(MainActivity activity) {
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.viewpager)).getChildAt(0);
    }

    /**
     * The row index is the RecyclerView child index, which covers laid-out rows only.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsChannelsWithTheShowAiringNowAndOpensOne() throws Exception {
        server.serve("/velrovia_tv_conf.json", CONF).serve("/cur_shows", CUR_SHOWS).start();
        final MainActivity activity = start();
        // tv_show_name existing means rows are bound; the toast means the config callback ran.
        TestServer.waitFor(() -> activity.findViewById(R.id.tv_show_name) != null && ShadowToast.getLatestToast() != null);
        RecyclerView list = channelList(activity);
        assertEquals(2, list.getChildCount());
        assertEquals("Первый", text(list, 0, R.id.channel_name));
        // A channel with no current show gets an empty name, not a placeholder.
        assertEquals("", text(list, 0, R.id.tv_show_name));
        assertEquals("Второй", text(list, 1, R.id.channel_name));
        assertEquals("Новости", text(list, 1, R.id.tv_show_name));
        // The progress value comes straight from the served progress field, 40.
        assertEquals(40, ((ProgressBar) list.getChildAt(1).findViewById(R.id.tv_show_progress)).getProgress());
        // show_dialog "false": no dialog, but toast_main still shows
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Привет", ShadowToast.getTextOfLatestToast());

        // A row click opens the detail screen with every channel field passed as an extra.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("tv.velrovia.activities.ChannelDetailActivity", intent.getComponent().getClassName());
        assertEquals("two", intent.getStringExtra("id"));
        assertEquals("Второй", intent.getStringExtra("name"));
        assertEquals("http://127.0.0.1:18080/live/2.m3u8", intent.getStringExtra("path"));
        assertEquals("http://127.0.0.1:18080/dvr/2/", intent.getStringExtra("path_dvr"));
        assertEquals(TestServer.BASE, intent.getStringExtra("tv_program_path"));
        assertEquals("http://127.0.0.1:18080/2.png", intent.getStringExtra("image"));

        // a row recycled for a channel with no current show keeps none of the last one's
        list.getAdapter().bindViewHolder(list.getChildViewHolder(list.getChildAt(1)), 0);
        // Rebinding row 1 with channel 0's data must clear both the show name and the progress.
        assertEquals("", text(list, 1, R.id.tv_show_name));
        assertEquals(0, ((ProgressBar) list.getChildAt(1).findViewById(R.id.tv_show_progress)).getProgress());
    }

    @Test
    public void rotatingBeforeTheConfigArrivesShowsTheDialogOnceAndListsTheChannels() throws Exception {
        // hold() keeps both requests unanswered until release(), so the first activity is
        // destroyed before its config arrives.
        server.serve("/velrovia_tv_conf.json", CONF.replace("\"show_dialog\":\"false\"", "\"show_dialog\":\"true\""))
                .serve("/cur_shows", CUR_SHOWS).hold().start();
        // as on any start after the first: the night mode is set, so only the rotation recreates
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate() destroys the first instance and builds a new one, which requests the config
        // again.
        final MainActivity activity = controller.recreate().get();
        // Every held request is answered at once, including the destroyed instance's.
        server.release();
        // each activity shows the toast once its config arrives, and only the live one the dialog
        TestServer.waitFor(() -> activity.findViewById(R.id.tv_show_name) != null && ShadowToast.shownToastCount() == 2);
        // Across both instances the dialog was shown exactly once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Only the live instance's list is checked; it holds both channels.
        assertEquals(2, channelList(activity).getChildCount());
    }

    @Test
    public void startUpDialogOpensItsLinkAndToastShows() throws Exception {
        server.serve("/velrovia_tv_conf.json", CONF.replace("\"show_dialog\":\"false\"", "\"show_dialog\":\"true\""))
                .serve("/cur_shows", CUR_SHOWS).start();
        start();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Новое", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Архив за неделю", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button's text comes from the app's resources, not from the config.
        Button yes = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Да", yes.getText().toString());
        yes.performClick();
        // The click may only post its work, so the looper runs until an activity is recorded.
        TestServer.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The ACTION_VIEW data is the dialog's link from the config.
        assertEquals("http://127.0.0.1:18080/news", intent.getDataString());
        // The toast still shows alongside the dialog.
        assertEquals("Привет", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedConfigRequestShowsTheFailureToast() throws Exception {
        // No server is started yet, so the connection to port 18080 fails.
        start();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("onFailure retrofit callback Main", ShadowToast.getTextOfLatestToast());

        // Now the server answers, but with status 500, and the same failure toast results.
        server.serve("/velrovia_tv_conf.json", new MockResponse().setResponseCode(500)).start();
        ShadowToast.reset();
        start();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("onFailure retrofit callback Main", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyDialogListShowsTheToastAlone() throws Exception {
        // The non-greedy match stops at the first ']', which closes the dialogs array because the
        // dialog objects contain none, so only that array is emptied.
        server.serve("/velrovia_tv_conf.json", CONF.replaceAll("\"dialogs\":\\[.*?]", "\"dialogs\":[]"))
                .serve("/cur_shows", CUR_SHOWS).start();
        start();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Привет", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedCurrentShowsStillListsTheChannels() throws Exception {
        // toast_main is emptied so that the latest toast comes from the failed current-shows
        // request. DISCONNECT_AT_START closes the socket before any response is sent.
        server.serve("/velrovia_tv_conf.json", CONF.replace("\"toast_main\":\"Привет\"", "\"toast_main\":\"\""))
                .serve("/cur_shows", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)).start();
        final MainActivity activity = start();
        TestServer.waitFor(() -> activity.findViewById(R.id.channel_name) != null);
        // Only the prefix is fixed; the rest depends on the exception's message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onFailure. Something wrong"));
        RecyclerView list = channelList(activity);
        assertEquals(2, list.getChildCount());
        assertEquals("Первый", text(list, 0, R.id.channel_name));
        assertEquals("Второй", text(list, 1, R.id.channel_name));

        // an error status from the schedule host fails the same way
        server.serve("/cur_shows", new MockResponse().setResponseCode(500));
        ShadowToast.reset();
        final MainActivity again = start();
        TestServer.waitFor(() -> again.findViewById(R.id.channel_name) != null);
        // For an error status the message includes the HTTP code.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onFailure. Something wrong HTTP 500"));
        assertEquals(2, channelList(again).getChildCount());
    }

    @Test
    public void drawerOpensFromHomeAndItsItemsStartMailAndStore() throws Exception {
        server.serve("/velrovia_tv_conf.json", CONF).serve("/cur_shows", CUR_SHOWS).start();
        final MainActivity activity = start();
        final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The home item opens the navigation drawer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // DrawerLayout slides only on draw passes, which Robolectric makes none of by itself.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Each pass draws the whole window, which moves the drawer's slide forward until it is
        // fully open.
        TestServer.waitFor(() -> {
            activity.getWindow().getDecorView().draw(canvas);
            return drawer.isDrawerOpen(GravityCompat.START);
        });

        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        // performIdentifierAction runs the selection handler for the item as a tap would.
        navigation.getMenu().performIdentifierAction(R.id.support, 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser and carried as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        navigation.getMenu().performIdentifierAction(R.id.review, 0);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The review item opens the app's store page in a browser view intent.
        assertEquals("https://play.google.com/store/apps/details?id=tv.velrovia&hl=ru", store.getDataString());
    }
}
