package tv.velrovia;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tv.velrovia.activities.MainActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String CONF = "{\"status\":\"ok\",\"toast_main\":\"Привет\",\"toast_ch_det\":\"\",\"toast_player\":\"\","
            + "\"dialogs\":[{\"show_dialog\":\"false\",\"title\":\"T\",\"message\":\"M\",\"link\":\"http://127.0.0.1:18080/news\"}],"
            + "\"tv_program_path\":\"" + TestServer.BASE + "\",\"channels\":["
            + "{\"name\":\"Первый\",\"path\":\"http://127.0.0.1:18080/live/1.m3u8\",\"path_dvr\":\"http://127.0.0.1:18080/dvr/1/\",\"image\":\"http://127.0.0.1:18080/1.png\",\"tv_show_id\":\"one\"},"
            + "{\"name\":\"Второй\",\"path\":\"http://127.0.0.1:18080/live/2.m3u8\",\"path_dvr\":\"http://127.0.0.1:18080/dvr/2/\",\"image\":\"http://127.0.0.1:18080/2.png\",\"tv_show_id\":\"two\"}]}";
    static final String CUR_SHOWS = "[{\"nameChannel\":\"two\",\"nameShow\":\"Новости\",\"startTime\":\"202612161200\","
            + "\"endTime\":\"202612161300\",\"description\":\"\",\"dayOfWeek\":\"среда\",\"progress\":40}]";

    private final TestServer server = new TestServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private RecyclerView channelList(ActivityController<MainActivity> controller) {
        return (RecyclerView) ((ViewGroup) controller.get().findViewById(R.id.viewpager)).getChildAt(0);
    }

    @Test
    public void listsChannelsWithTheShowAiringNow() throws Exception {
        server.serve("/velrovia_tv_conf.json", CONF).serve("/cur_shows", CUR_SHOWS).start();
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitFor(() -> controller.get().findViewById(R.id.tv_show_name) != null);
        RecyclerView list = channelList(controller);
        assertEquals(2, list.getChildCount());
        assertEquals("Первый", ((TextView) list.getChildAt(0).findViewById(R.id.channel_name)).getText().toString());
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.tv_show_name)).getText().toString());
        assertEquals("Второй", ((TextView) list.getChildAt(1).findViewById(R.id.channel_name)).getText().toString());
        assertEquals("Новости", ((TextView) list.getChildAt(1).findViewById(R.id.tv_show_name)).getText().toString());
        assertEquals(40, ((ProgressBar) list.getChildAt(1).findViewById(R.id.tv_show_progress)).getProgress());
    }
}
