// Stand-in for ExoMedia's VideoView (the served ExoMedia 5 lacks the API the app calls): the
// platform's android.widget.VideoView does the playing, with ExoMedia's prepared listener adapted.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * Unlike ExoMedia's VideoView, a RelativeLayout, this is a platform VideoView, so ShadowVideoView
 * applies.
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                listener.onPrepared();
            }
        });
    }
}
