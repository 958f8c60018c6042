/*
 * Full-screen activity that plays the video whose path is stored in the static pageData under
 * media:content, and closes itself when playback ends or back is pressed. The starting intent must
 * carry LayoutID and VideoViewID extras, and pageData must be filled before launch.
 */
package com.galrevex.common.windows;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.Hashtable;

public class VideoPage extends Activity { 

	public static Hashtable<String,Object> pageData = new Hashtable<String,Object>();
	VideoView vv;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutID = getIntent().getIntExtra("LayoutID", -1);
        // If we didn't find the Layout ID Finish
        if (layoutID == -1) { finish(); return; }
        setContentView(layoutID);
        // Layout the Video Page Objects
        layoutVideoPage();
    }
    
    private void layoutVideoPage() {    
        // Resolve the video view ID
        int videoViewID = getIntent().getIntExtra("VideoViewID", -1);
        if (videoViewID == -1) { finish(); return; }
        // build the UI
        vv = (VideoView)findViewById(videoViewID);
        vv.setVideoPath((String) pageData.get("media:content"));
        MediaController vvMediaController = new MediaController(this);
    	
    	MediaPlayer.OnCompletionListener ocl = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
            	finish();
			}
    	};
    	
    	vv.setOnCompletionListener(ocl);
    	vv.setMediaController(vvMediaController);
    	// The controller attaches to the video view, so its playback controls appear over it.
    	vvMediaController.setAnchorView(vv);
        vv.requestFocus();
        vv.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = false;
		// Back hides the video view first and then finishes, and the key is reported as handled.
		// Other keys keep the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int videoViewID = getIntent().getIntExtra("VideoViewID", -1);
			vv = (VideoView)findViewById(videoViewID);
			vv.setVisibility(View.GONE);
			finish();
			retval = true;
		} else {
			retval = super.onKeyDown(keyCode, event);
		}
		return retval;
	}
	
}
