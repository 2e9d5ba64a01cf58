/*
 * Builds an HTML page around the YouTube iframe API and loads it with a YouTube base URL. The page
 * calls into the activity through the YtPlayer JavaScript interface on each state change, on
 * errors and once a second. The activity keeps the last status, time and duration, and finish
 * packs them into the result.
 */
package com.fennenor.app.components.ytPlayer.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays a YouTube video fullscreen from a given second in a WebView embed. The embed reports
 * its state back; leaving returns RESULT_OK with status, time, duration and error.
 */
public class YtPlayerActivity extends AppCompatActivity {
    private static final String ARG_VIDEO_ID = "ARG_VIDEO_ID";
    private static final String ARG_START_SECOND = "ARG_START_SECOND";

    /** YouTube player states: 1 playing, 2 paused. */
    private int mStatus = 2;
    /**
     * Starts at the requested second, so a video that never reports back returns that second.
     */
    private int mTime;
    private int mDuration;
    private String mError;

    public static Intent getIntent(Context context, String videoId, int startSecond) {
        Intent intent = new Intent(context, YtPlayerActivity.class);
        intent.putExtra(ARG_VIDEO_ID, videoId);
        intent.putExtra(ARG_START_SECOND, startSecond);
        return intent;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoId = getIntent().getStringExtra(ARG_VIDEO_ID);
        // When the extra is missing, playback starts from zero.
        mTime = getIntent().getIntExtra(ARG_START_SECOND, 0);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes onState and onError to the page's script under the name YtPlayer.
        webView.addJavascriptInterface(this, "YtPlayer");
        setContentView(webView);
        // The interval reports state every 1000 ms, so the time returned on leaving is at most
        // about one second old.
        webView.loadDataWithBaseURL("https://www.youtube.com", "<html><body style=\"margin:0\">"
                + "<div id=\"player\"></div>"
                + "<script src=\"https://www.youtube.com/iframe_api\"></script><script>"
                + "var p;function onYouTubeIframeAPIReady(){p=new YT.Player('player',{width:'100%',height:'100%',"
                + "videoId:'" + videoId + "',playerVars:{autoplay:1,start:" + mTime + "},events:{"
                + "onStateChange:function(e){YtPlayer.onState(e.data,p.getCurrentTime(),p.getDuration());},"
                + "onError:function(e){YtPlayer.onError(''+e.data);}}});}"
                + "setInterval(function(){if(p&&p.getCurrentTime)YtPlayer.onState(p.getPlayerState(),p.getCurrentTime(),p.getDuration());},1000);"
                + "</script></body></html>", "text/html", "utf-8", null);
    }

    @JavascriptInterface
    public void onState(int status, double time, double duration) {
        mStatus = status;
        mTime = (int) time;
        mDuration = (int) duration;
    }

    @JavascriptInterface
    public void onError(String error) {
        mError = error;
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("status", mStatus);
        data.putExtra("time", mTime);
        data.putExtra("duration", mDuration);
        data.putExtra("error", mError);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
