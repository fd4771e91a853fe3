// Stand-in for ExoMedia's OnPreparedListener (the served ExoMedia 5 lacks the API the app calls):
// told once the video view's media is ready to play.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
