/*
 * Shows one channel's weekly schedule and starts its playback, either live or from the archive.
 * onCreate reads the channel's details from the launching intent and sets the button to start live
 * playback. It then sends two asynchronous requests: one for the schedule, to the channel's
 * program URL, and one for a config that may carry a toast. The schedule callback builds one group
 * of "time name" rows per day for ScheduleListAdapter. A tapped row is matched back by its group
 * and child position to the same show in the response body, and that show's start and end go to
 * playArchive. playArchive checks that the show has ended in Moscow time and builds an archive
 * stream URL from the DVR path.
 */
package tv.velrovia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import tv.velrovia.DebugLog;
import tv.velrovia.R;
import tv.velrovia.adapters.ScheduleListAdapter;
import tv.velrovia.api.ApiService;
import tv.velrovia.model.Conf;
import tv.velrovia.model.CurShow;

public class ChannelDetailActivity extends AppCompatActivity {

    /**
     * Reassigned for a second base URL, but each service is created from it before that happens,
     * so the reassignment leaves the earlier service unaffected.
     */
    private Retrofit retrofit;
    private ExpandableListView listView;
    private ExpandableListAdapter listAdapter;
    /**
     * Group titles in the insertion order of scheduleByDay, so group index 0 to 6 follows the
     * order of the put calls, which onChildClick's switch depends on.
     */
    private List<String> dayNames;
    /**
     * A LinkedHashMap, so iterating it keeps days in the order they were added rather than in hash
     * order.
     */
    private LinkedHashMap<String, List<String>> scheduleByDay;
    /**
     * A scratch list that is replaced after each put, so each day keeps its own list instead of
     * sharing one.
     */
    private List<String> dayItems;
    /**
     * Uses the device's default time zone; formatTime reads hour and minute from it.
     */
    private Calendar calendar = GregorianCalendar.getInstance();
    /**
     * Shared by formatTime, isBeforeMoscowTime and playArchive. The time zone set in
     * isBeforeMoscowTime and playArchive stays on this formatter for all later parses.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
    /**
     * Start and end strings of the show tapped last, in the server's yyyyMMddHHmm form.
     */
    private String selectedStart;
    private String selectedEnd;
    /**
     * The live stream path from the intent; playArchive uses a local variable with the same name,
     * so the archive path never overwrites this one.
     */
    private String streamPath;
    private String channelId;
    private String channelName;
    private String imageUrl;
    private FloatingActionButton fab;
    private Date startDate;
    private Date endDate;
    /**
     * Base URL for the schedule request; Retrofit's builder throws if it is not a valid base URL
     * ending in "/".
     */
    private String programPath;
    /**
     * Prefix onto which playArchive appends "<start seconds>-<duration seconds>.m3u8".
     */
    private String dvrPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // getStringExtra gives null for any key the launching intent did not set.
        channelId = getIntent().getStringExtra("id");
        channelName = getIntent().getStringExtra("name");
        streamPath = getIntent().getStringExtra("path");
        dvrPath = getIntent().getStringExtra("path_dvr");
        imageUrl = getIntent().getStringExtra("image");
        programPath = getIntent().getStringExtra("tv_program_path");

        // Prints only while DebugLog is enabled.
        DebugLog.getInstance().log(dvrPath);
        DebugLog.getInstance().log(channelId);

        listView = findViewById(R.id.expandableListView);
        fab = findViewById(R.id.floating_action_button);

        // Live playback: dvr false and the unchanged stream path, with no time window.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), VideoPlayerActivity.class)
                        .putExtra("dvr", false)
                        .putExtra("path", streamPath));
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar just above makes the toolbar the action bar, so getSupportActionBar
        // returns it here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(channelName);

        loadBackdrop(imageUrl);

        retrofit = new Retrofit.Builder()
                .baseUrl(programPath)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);
        // Retrofit on Android delivers these callbacks on the main thread, so views can be touched
        // directly inside them.
        service.getShowsById(channelId).enqueue(new Callback<Map<String, List<CurShow>>>() {
            @Override
            public void onResponse(Call<Map<String, List<CurShow>>> call, final Response<Map<String, List<CurShow>>> response) {
                // A non-2xx status is sent to onFailure wrapped in an HttpException, so HTTP
                // errors and network errors end the same way.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                scheduleByDay = new LinkedHashMap<>();
                dayItems = new ArrayList<>();

                // The body must contain every one of the seven day keys. Each row is
                // formatTime(start) plus a space plus the name; for example, a start whose HHmm
                // part is 0905 gives "9:05 " followed by the name.
                for (CurShow show : response.body().get("понедельник")) {
                    dayItems.add(formatTime(show.getStartTime()) + " " + show.getShowName());
                }

                scheduleByDay.put("понедельник", dayItems);
                dayItems = new ArrayList<>();

                for (CurShow show : response.body().get("вторник")) {
                    dayItems.add(formatTime(show.getStartTime()) + " " + show.getShowName());
                }

                scheduleByDay.put("вторник", dayItems);
                dayItems = new ArrayList<>();

                for (CurShow show : response.body().get("среда")) {
                    dayItems.add(formatTime(show.getStartTime()) + " " + show.getShowName());
                }

                scheduleByDay.put("среда", dayItems);
                dayItems = new ArrayList<>();

                for (CurShow show : response.body().get("четверг")) {
                    dayItems.add(formatTime(show.getStartTime()) + " " + show.getShowName());
                }

                scheduleByDay.put("четверг", dayItems);
                dayItems = new ArrayList<>();

                for (CurShow show : response.body().get("пятница")) {
                    dayItems.add(formatTime(show.getStartTime()) + " " + show.getShowName());
                }

                scheduleByDay.put("пятница", dayItems);
                dayItems = new ArrayList<>();

                for (CurShow show : response.body().get("суббота")) {
                    dayItems.add(formatTime(show.getStartTime()) + " " + show.getShowName());
                }

                scheduleByDay.put("суббота", dayItems);
                dayItems = new ArrayList<>();

                for (CurShow show : response.body().get("воскресенье")) {
                    dayItems.add(formatTime(show.getStartTime()) + " " + show.getShowName());
                }

                scheduleByDay.put("воскресенье", dayItems);

                // keySet of the LinkedHashMap gives the seven days in the order they were put,
                // which becomes group order.
                dayNames = new ArrayList<String>(scheduleByDay.keySet());
                listAdapter = new ScheduleListAdapter(getApplicationContext(), dayNames, scheduleByDay);

                listView.setAdapter(listAdapter);
                // day is the group position and position is the child position. Rows were built in
                // list order, so position indexes the same CurShow in the body. Returning false
                // leaves the click to the list's default handling.
                listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView expandableListView, View view, int day, int position, long l) {
                        // Cases 0 to 6 match the put order above; any other group does nothing.
                        switch (day) {
                            case 0:
                                selectedStart = response.body().get("понедельник").get(position).getStartTime();
                                selectedEnd = response.body().get("понедельник").get(position).getEndTime();
                                playArchive(selectedStart, selectedEnd);
                                break;
                            case 1:
                                selectedStart = response.body().get("вторник").get(position).getStartTime();
                                selectedEnd = response.body().get("вторник").get(position).getEndTime();
                                playArchive(selectedStart, selectedEnd);
                                break;
                            case 2:
                                selectedStart = response.body().get("среда").get(position).getStartTime();
                                selectedEnd = response.body().get("среда").get(position).getEndTime();
                                playArchive(selectedStart, selectedEnd);
                                break;
                            case 3:
                                selectedStart = response.body().get("четверг").get(position).getStartTime();
                                selectedEnd = response.body().get("четверг").get(position).getEndTime();
                                playArchive(selectedStart, selectedEnd);
                                break;
                            case 4:
                                selectedStart = response.body().get("пятница").get(position).getStartTime();
                                selectedEnd = response.body().get("пятница").get(position).getEndTime();
                                playArchive(selectedStart, selectedEnd);
                                break;
                            case 5:
                                selectedStart = response.body().get("суббота").get(position).getStartTime();
                                selectedEnd = response.body().get("суббота").get(position).getEndTime();
                                playArchive(selectedStart, selectedEnd);
                                break;
                            case 6:
                                selectedStart = response.body().get("воскресенье").get(position).getStartTime();
                                selectedEnd = response.body().get("воскресенье").get(position).getEndTime();
                                playArchive(selectedStart, selectedEnd);
                                break;
                        }

                        // l is the child id, which ScheduleListAdapter sets equal to the child
                        // position.
                        DebugLog.getInstance().log(String.valueOf(day) + " " + String.valueOf(position) + " " + String.valueOf(l));
                        return false;
                    }
                });
            }

            @Override
            public void onFailure(Call<Map<String, List<CurShow>>> retrofitCall, Throwable t) {
                // A failed schedule request is only logged, so the list stays empty and nothing is
                // shown to the user.
                DebugLog.getInstance().log("No Good ");
                DebugLog.getInstance().log(t.toString());
            }
        });


        // Second client, for the config endpoint from a string resource; it replaces the field
        // only after the schedule service has been created.
        retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url_conf))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService confService = retrofit.create(ApiService.class);
        confService.getConf().enqueue(new Callback<Conf>() {
            @Override
            public void onResponse(Call<Conf> call, Response<Conf> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A null or empty toast string shows nothing.
                String toast = response.body().getChannelDetailToast();

                if (toast != null && toast.length() > 0) {
                    DebugLog.getInstance().showToast(getApplicationContext(), toast);
                }
            }

            @Override
            public void onFailure(Call<Conf> call, Throwable t) {
                DebugLog.getInstance().showToast(getApplicationContext(), "onFailure retrofit callback Main");
            }
        });
    }

    private void loadBackdrop(String url) {
        final ImageView imageView = findViewById(R.id.backdrop);
        Glide.with(this).load(url).into(imageView);
    }

    /**
     * Parses a yyyyMMddHHmm string with the shared formatter, then reads hour and minute through
     * the calendar. The hour is not zero-padded except that 0 becomes "00", and the minute always
     * gets two digits. For example, 0905 gives "9:05", 0000 gives "00:00" and 1430 gives "14:30".
     * When the formatter and the calendar use the same zone, the HHmm digits come back unchanged.
     */
    private String formatTime(String time) {
        Date date;
        try {
            date = dateFormat.parse(time);
            calendar.setTime(date);

            String formatted;
            int tmpHour = calendar.get(Calendar.HOUR_OF_DAY);
            int tmpMin = calendar.get(Calendar.MINUTE);

            if (tmpHour == 0) {
                formatted = "00";
            } else {
                formatted = String.valueOf(tmpHour);
            }

            formatted += ":";

            if (tmpMin == 0) {
                formatted += "00";
            } else if (tmpMin > 0 && tmpMin < 10) {
                formatted += "0";
                formatted += tmpMin;
            } else {
                formatted += String.valueOf(tmpMin);
            }

            return formatted;

        } catch (Exception e) {
            // Any parse failure, including a null input, puts the literal "error" where the time
            // would be in the row.
            return "error";
        }
    }

    /**
     * Compares a yyyyMMddHHmm timestamp, read as Moscow local time, with the current time from
     * getMoscowTime(). An unparsable string counts as not before, and returns false.
     */
    public boolean isBeforeMoscowTime(String time) {
        Date date;
        try {
            dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));

            date = dateFormat.parse(time);
            DebugLog.getInstance().log("Moscow - " + getMoscowTime().toString() + " Check time " + date.toString() + " " + String.valueOf(date.before(getMoscowTime())));
            // Date.before compares instants, so the time zone matters only for how the string was
            // parsed.
            return date.before(getMoscowTime());

        } catch (Exception e) {
            DebugLog.getInstance().log(e.getMessage());
            return false;
        }
    }

    /**
     * The current instant on a Moscow calendar. Timestamps are parsed as Moscow local time, so no
     * offset is added to it.
     */
    private Date getMoscowTime() {
        TimeZone mosTimeZone = TimeZone.getTimeZone("Europe/Moscow");
        TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");
        Calendar currentGmtTime = Calendar.getInstance(gmtTimeZone);
        Date currentDate = currentGmtTime.getTime();
        Calendar currentMoscowTime = Calendar.getInstance(mosTimeZone);
        // Setting the millis on the Moscow calendar keeps the same instant; the calendar's zone
        // changes only its field values, not what getTime returns.
        currentMoscowTime.setTimeInMillis(currentDate.getTime());
        return currentMoscowTime.getTime();
    }

    /**
     * Starts archive playback of a show whose end is already past. A show still running or not yet
     * started, or an end that cannot be parsed, gets a toast instead.
     */
    public void playArchive(String startTime, String endTime) {

        if (isBeforeMoscowTime(endTime)) {
            try {

                // isBeforeMoscowTime has already set this zone; setting it again makes sure both
                // parses below read the digits as Moscow local time.
                dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                startDate = dateFormat.parse(startTime);
                endDate = dateFormat.parse(endTime);

                // archive stream: <dvr path><start in seconds>-<duration in seconds>.m3u8
                long duration = endDate.getTime() / 1000 - startDate.getTime() / 1000;
                // This local variable shadows the field, so the live path used by the button stays
                // unchanged.
                String streamPath = dvrPath + startDate.getTime() / 1000 + "-" + duration + ".m3u8";

                DebugLog.getInstance().log(streamPath);
                startActivity(new Intent(getApplicationContext(), VideoPlayerActivity.class)
                        .putExtra("dvr", true)
                        .putExtra("path", streamPath));

            } catch (Exception e) {
                // A parse failure here is only logged and no player starts.
                DebugLog.getInstance().log("Exeption");
            }
        } else {
            // Shown when the show's end is not yet in the past in Moscow time.
            Toast.makeText(getApplicationContext(), "Архив не найден", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
