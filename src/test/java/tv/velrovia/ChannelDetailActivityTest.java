/*
 * Drives ChannelDetailActivity with the same extras that a tap on channel "two" in MainActivity
 * sends. A fresh TestServer serves the shared config and a one-week schedule for that channel. The
 * tests cover the title, toast and week grouping, live play from the floating button, archive play
 * only for shows that have ended, and the failure toasts. setUp starts the server on its fixed
 * port and tearDown stops it, so every test gets its own. Tests can still change answers after
 * start, because the server looks each response up when the request arrives.
 */
package tv.velrovia;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.NavUtils;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;

import tv.velrovia.activities.ChannelDetailActivity;
import tv.velrovia.activities.MainActivity;
import tv.velrovia.activities.VideoPlayerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelDetailActivityTest {

    /**
     * Only Monday has shows. The first ended long ago and can be played from the archive, the
     * second lies far in the future, the third has a start time that cannot be parsed, and the
     * fourth is airing now: it is built from the clock, starting 30 minutes ago and ending in 60.
     * So only group 0 has children.
     */
    static final String WEEK = "{\"понедельник\":["
            + "{\"nameChannel\":\"two\",\"nameShow\":\"Утро\",\"startTime\":\"202001010905\",\"endTime\":\"202001011035\"},"
            + "{\"nameChannel\":\"two\",\"nameShow\":\"Вечер\",\"startTime\":\"209901011930\",\"endTime\":\"209901012100\"},"
            + "{\"nameChannel\":\"two\",\"nameShow\":\"Сбой\",\"startTime\":\"bad\",\"endTime\":\"209901012200\"},"
            + "{\"nameChannel\":\"two\",\"nameShow\":\"Сейчас\",\"startTime\":\"" + moscow(-30) + "\",\"endTime\":\"" + moscow(60) + "\"}],"
            + "\"вторник\":[],\"среда\":[],\"четверг\":[],\"пятница\":[],\"суббота\":[],\"воскресенье\":[]}";

    /** Moscow's wall clock the given minutes from now, as the schedule writes it. */
    private static String moscow(int minutes) {
        // The pattern matches the schedule's yyyyMMddHHmm strings, and the Moscow zone keeps "now"
        // correct whatever zone the JVM runs in. For example, at 12:00 UTC, moscow(-30) gives 1430
        // for the time part.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        return format.format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /**
     * JUnit makes a new instance for each test, so each test gets its own server and port binding.
     */
    private final TestServer server = new TestServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The query string is part of the matched path, so it has to equal exactly what the
        // activity requests for id "two".
        server.serve("/velrovia_tv_conf.json", MainActivityTest.CONF).serve("/get_all_show_by_id?id=two", WEEK).start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The detail screen as a tap on the channel "Второй" starts it, once its schedule is shown. */
    private ChannelDetailActivity start() throws Exception {
        // The config and the schedule arrive separately. The adapter shows that the schedule is
        // bound and the toast shows that the config arrived, so the wait needs both.
        final ChannelDetailActivity activity = Robolectric.buildActivity(ChannelDetailActivity.class, intent()).setup().get();
        final ExpandableListView list = activity.findViewById(R.id.expandableListView);
        TestServer.waitFor(() -> list.getExpandableListAdapter() != null && ShadowToast.getLatestToast() != null);
        return activity;
    }

    private Intent intent() {
        // tv_program_path is the test server's base, so the schedule request reaches the same
        // server as the config.
        return new Intent(app, ChannelDetailActivity.class)
                .putExtra("id", "two")
                .putExtra("name", "Второй")
                .putExtra("path", "http://127.0.0.1:18080/live/2.m3u8")
                .putExtra("path_dvr", "http://127.0.0.1:18080/dvr/2/")
                .putExtra("tv_program_path", TestServer.BASE)
                .putExtra("image", "http://127.0.0.1:18080/2.png");
    }

    /** Starts the player as Android would for the intent that the detail screen started. */
    private VideoView play(Intent intent) {
        // Robolectric only records the intents that activities start, so the player is built by
        // hand from the recorded intent after its target is checked.
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the player through create, start and resume, so it sets its video URI and
        // sends its own config request.
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        return player.get().findViewById(R.id.video_view);
    }

    @Test
    public void showsChannelToastAndWeekSchedule() throws Exception {
        ChannelDetailActivity activity = start();
        assertEquals("Второй", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals("Смотрите", ShadowToast.getTextOfLatestToast());
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            days.add(adapter.getGroup(i));
        }
        // All seven days are listed in order from Monday, including the empty ones.
        assertEquals(Arrays.asList("понедельник", "вторник", "среда", "четверг", "пятница", "суббота", "воскресенье"), days);
        // a start time that can't be parsed gives "error"
        assertEquals(Arrays.asList("9:05 Утро", "19:30 Вечер", "error Сбой"),
                Arrays.asList(adapter.getChild(0, 0), adapter.getChild(0, 1), adapter.getChild(0, 2)));

        // the up arrow navigates up to the manifest's parent; Robolectric has no task to return to
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(activity));
    }

    @Test
    public void floatingButtonPlaysTheLiveStream() throws Exception {
        // performClick runs the click handler synchronously, so the started intent is recorded by
        // the next line.
        start().findViewById(R.id.floating_action_button).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The default of true makes this fail unless the live path explicitly sets dvr to false.
        assertFalse(intent.getBooleanExtra("dvr", true));
        VideoView view = play(intent);
        assertEquals("Прямой эфир", view.getContentDescription());
        ShadowVideoView video = shadowOf(view);
        assertEquals("http://127.0.0.1:18080/live/2.m3u8", video.getVideoURIString());
        // The player's prepared callback goes through the stub VideoView adapter, which drops the
        // MediaPlayer argument, so null is enough here. START shows that the player starts
        // playback once prepared.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void endedShowPlaysFromTheArchiveAndOneStillToEndDoesNot() throws Exception {
        ExpandableListView list = start().findViewById(R.id.expandableListView);
        // The group is expanded and the looper idled so the child rows get laid out. The flat
        // positions are then 0 for the Monday header and 1 to 4 for its shows.
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();

        // Position 1 is the show that ended long ago.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(true, intent.getBooleanExtra("dvr", false));
        // 09:05 Moscow time on 2020-01-01 is 06:05 UTC, and the show lasts 90 minutes
        assertEquals("http://127.0.0.1:18080/dvr/2/1577858700-5400.m3u8", intent.getStringExtra("path"));
        // The reset clears the detail screen's toast, so the wait below can only be satisfied by
        // the player's own toast_player text.
        ShadowToast.reset();
        VideoView view = play(intent);
        assertEquals("Архив", view.getContentDescription());
        ShadowVideoView video = shadowOf(view);
        assertEquals("http://127.0.0.1:18080/dvr/2/1577858700-5400.m3u8", video.getVideoURIString());
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Запись", ShadowToast.getTextOfLatestToast());

        // Position 2 is the future show. It gets the not-found toast synchronously and no activity
        // starts.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals("Архив не найден", ShadowToast.getTextOfLatestToast());
        // nor does a show airing now
        ShadowToast.reset();
        // Position 4 is the show airing now. Position 3, the unparseable one, is not clicked.
        list.performItemClick(list.getChildAt(4), 4, 0);
        assertEquals("Архив не найден", ShadowToast.getTextOfLatestToast());
        // The archive intent was already taken at the earlier getNextStartedActivity, so null
        // proves neither later click started anything.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void errorStatusesShowTheFailureToastAndLivePlaysOn() throws Exception {
        // This replaces the answers that setUp registered on the already running server; both the
        // config and the schedule fail with status 500.
        server.serve("/velrovia_tv_conf.json", new MockResponse().setResponseCode(500))
                .serve("/get_all_show_by_id?id=two", new MockResponse().setResponseCode(500));
        ChannelDetailActivity activity = Robolectric.buildActivity(ChannelDetailActivity.class, intent()).setup().get();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        // An error status, not only a broken connection, reaches the failure callback.
        assertEquals("onFailure retrofit callback Main", ShadowToast.getTextOfLatestToast());

        // The player also requests the config, and its failure toast should not hide the detail
        // screen's toast, hence the reset.
        ShadowToast.reset();
        activity.findViewById(R.id.floating_action_button).performClick();
        VideoView view = play(shadowOf(app).getNextStartedActivity());
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("onFailure retrofit callback Main", ShadowToast.getTextOfLatestToast());
        // The config request failed, yet the live URI from the extras is still played.
        assertEquals("http://127.0.0.1:18080/live/2.m3u8", shadowOf(view).getVideoURIString());
        // No adapter means the failed schedule never reached the list.
        assertNull(((ExpandableListView) activity.findViewById(R.id.expandableListView)).getExpandableListAdapter());
    }
}
