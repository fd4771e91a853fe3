/*
 * Plays one video stream full screen and shows a configuration toast when opened in DVR mode.
 * onCreate picks the layout from the "dvr" extra and fetches the config in the background,
 * onResume loads the URI from the "path" extra, and onPrepared starts playback once the player is
 * ready. onStop stops playback, so returning to the activity loads the stream again, and the
 * system bars are hidden each time the window gains focus.
 */
package tv.velrovia.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import tv.velrovia.DebugLog;
import tv.velrovia.R;
import tv.velrovia.api.ApiService;
import tv.velrovia.model.Conf;

public class VideoPlayerActivity extends Activity implements OnPreparedListener {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The extra defaults to false when it is absent; it picks the layout here and later
        // decides whether the player toast is shown.
        final boolean isFromDvr = getIntent().getBooleanExtra("dvr", false);
        if (isFromDvr) {
            setContentView(R.layout.activity_video_player_dvr);
        } else {
            setContentView(R.layout.activity_video_player);
        }

        videoView = findViewById(R.id.video_view);

        final Retrofit retrofitConf = new Retrofit.Builder().baseUrl(getString(R.string.base_url_conf)).addConverterFactory(GsonConverterFactory.create()).build();
        final ApiService requestConf = retrofitConf.create(ApiService.class);

        // Retrofit on Android runs these callbacks on the main thread, so the toast can be shown
        // from them directly.
        requestConf.getConf().enqueue(new Callback<Conf>() {
            @Override
            public void onResponse(Call<Conf> call, Response<Conf> response) {
                // A non-2xx reply is passed to onFailure wrapped in an HttpException, so HTTP
                // errors and network errors show the same toast.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                final String text = response.body().getPlayerToast();
                // A null or empty playerToast shows nothing, and outside DVR mode no toast is
                // shown even when the config has text.
                if (text != null && text.length() > 0 && isFromDvr) {
                    DebugLog.getInstance().showToast(VideoPlayerActivity.this.getApplicationContext(), text);
                }


            }

            @Override
            public void onFailure(Call<Conf> call, Throwable t) {
                DebugLog.getInstance().showToast(VideoPlayerActivity.this.getApplicationContext(), "onFailure retrofit callback Main");
            }
        });
    }

    @Override
    public void onPrepared() {
        // Runs only after the URI set in onResume is prepared, so start never comes before a
        // source is loaded.
        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is registered before the URI is set, so the prepared callback for this URI
        // reaches onPrepared.
        videoView.setOnPreparedListener(this);
        videoView.setVideoURI(Uri.parse(this.getIntent().getStringExtra("path")));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Because playback is stopped here, onResume must set the URI again for the video to play
        // after the activity returns.
        videoView.stopPlayback();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }

    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(

                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                        // Hide nav bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

                        // Hide status bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN

                        // Stay interactive while the bars are hidden
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The bars are hidden again on every focus gain, not just once in onCreate.
        if (hasFocus) {
            hideSystemUi();
        }
    }
}
