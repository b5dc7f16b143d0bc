/*
 * Landing screen that chooses what to show from the player mode held in PlayerApplication static
 * fields and saved preferences, then binds to the playback service. In host or client mode it
 * checks connectivity; lost connectivity or the shouldReset extra stops PlayerService, switches to
 * standalone, clears host data and shows a connection-lost dialog over the jukebox layout. A
 * working host or client opens the playlist tab, personal mode restores the last tab, and
 * otherwise the jukebox layout is built. Its two buttons start or join a jukebox through the
 * shared JukeboxUtil, and the help button reopens the quick tour.
 */
package com.misavex.jukecar.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.misavex.jukecar.R;
import com.misavex.jukecar.player.JukeboxUtil;
import com.misavex.jukecar.player.LogUtil;
import com.misavex.jukecar.player.NetworkUtil;
import com.misavex.jukecar.player.PlayerApplication;
import com.misavex.jukecar.player.PlayerService;

import java.util.ArrayList;

public class MusicBrowserActivity extends Activity implements MusicUtils.Defs {

    private static final String TAG = AlbumBrowserActivity.class.getSimpleName();

    private MusicUtils.ServiceToken mToken;
    private LinearLayout topLevelLayout;

    /**
     * Hold the X of the last down and up touches on the overlay; x2 below x1 counts as a
     * right-to-left swipe.
     */
    float x1, x2;

    private JukeboxUtil mMyAdapter;
    private EditText mInput;
    private ImageButton mhelp;
    /**
     * Set by the shouldReset extra or by lost connectivity in host or client mode; selects the
     * fall-back-to-standalone path.
     */
    private Boolean isReset = false;
    private NetworkUtil networkUtil;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        LogUtil.i(TAG, " 00000000000000 in oncreate of musicBrowserActivity");

        isReset=false;

        this.networkUtil = new NetworkUtil(this);
        // Window features must be requested before any setContentView, which is why they come
        // ahead of initMusicBrowser.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getBooleanExtra("shouldReset", false)) {
                isReset = true;
            }
        }

        if (PlayerApplication.isClientPlayer || PlayerApplication.isHostPlayer) {
	        LogUtil.i(TAG, " 00000000000000 in oncreate of musicBrowserActivity isReset = " + isReset);

		    // A host needs its hotspot on and a client needs the JukeCar network; losing either
		    // forces the reset path even without the extra.
		    if ((PlayerApplication.isHostPlayer && !NetworkUtil.isHotspotOn(this)) || 
		        (PlayerApplication.isClientPlayer && !NetworkUtil.isNetworkForJukeCar(this))) {
		        LogUtil.i(TAG, " 00000000000000000000000000000 in oncreate of musicBrowserActivity lost conectivity isReset = "
		                + isReset);

                isReset = true;
		    }

    	    if (isReset) {

    	    		// Stops the player service only when it is running.
    	    		if (new PlayerApplication(this).isPlayerServiceRunning()) {
    	    			this.stopService(new Intent(this, PlayerService.class));
    	    		}

    	    		// throw a message to client/host that server is lost
    	    		// set the player status to standalone..

    	    		if (!PlayerApplication.isStandalonePlayer) {
    	    			// Only a host or client is switched: its server response is reset, the
    	    			// mode string and all three mode flags are set to standalone, and the
    	    			// queue is cleared.
    	    			PlayerApplication.resetServerresponse();
                        LogUtil.i(TAG,
                                "*********************** JukeboxUtil.java setting PlayerApplication.playerMode to standalone");
                        PlayerApplication.playerMode = this
				    .getString(R.string.player_mode_standalone);
                        PlayerApplication.isStandalonePlayer = true;
                        PlayerApplication.isHostPlayer = false;
                        PlayerApplication.isClientPlayer = false;
                        MusicUtils.clearQueue();
                    }

                    // Host lists and client playlist state are cleared on every reset, even when
                    // already standalone, with -1 as the playlist version and null as the current
                    // song.
                    PlayerApplication.arrayListHostDetails = new ArrayList<ArrayList<String>>();
		        PlayerApplication.arrayListHostName = new ArrayList<String>();
		        PlayerApplication.arrayListHostUrl = new ArrayList<String>();
    	    		PlayerApplication.clientPlaylistVersion = -1L;
    	    		PlayerApplication.clientNowPlayingSong = null;

    	    		// The landing layout is built before the dialog so the connection-lost message
    	    		// opens over it.
    	    		MusicUtils.setRemotecontrolClietFalgs();
    	    		initMusicBrowser();
	    			showErrorMessage();
	    	} else {
    		    // A host or client whose link is still up goes straight to the playlist tab.
    		    MusicUtils.activateTab(this, R.id.playlisttab);
    	    }
	    } else if (MusicUtils.getIntPref(this, "mainactivetab",R.id.jukebox) == R.id.personal) {
	        // Personal mode restores the saved tab, and any id other than the artist, album, song
	        // or playlist tab falls back to the artist tab.
	        int initalTab = MusicUtils.getIntPref(this, "activetab", R.id.artisttab);
	        if (initalTab != R.id.artisttab && initalTab != R.id.albumtab && initalTab != R.id.songtab
	                && initalTab != R.id.playlisttab) {
	            initalTab = R.id.artisttab;
	        }
	        MusicUtils.activateTab(this, initalTab );
	    } else {
	        // Reached when mainactivetab is unset or holds anything but the personal id, which
	        // gives the jukebox landing screen.
	        initMusicBrowser();
	    }
        // Only the exact string "true" picks the auto-shuffle connection; any other value or no
        // extra binds the plain one, and the token is kept for unbinding in onDestroy.
        String shuffle= getIntent().getStringExtra("autoshuffle");
        if("true".equals(shuffle))
        	mToken = MusicUtils.bindToService(this, autoshuffle);
        else
        	mToken = MusicUtils.bindToService(this, service);
    }

    /**
     * Builds the jukebox landing screen; onCreate also calls it after a reset, just before showing
     * the error dialog.
     */
    public void initMusicBrowser() {
      setContentView(R.layout.disco_box_landing_layout);
      MusicUtils.updateMainButtonBar(MusicBrowserActivity.this, R.id.jukebox);
      topLevelLayout = (LinearLayout) findViewById(R.id.quick_tour_top_layout);
      
      // isFirstTime reads topLevelLayout, so it must run after the lookup above; it shows and
      // wires the overlay when showOverly is set.
      if (!isFirstTime()) {
      	topLevelLayout.setVisibility(View.INVISIBLE);
       }

      mhelp = (ImageButton) findViewById(R.id.help_qt);
      mhelp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          try {
            PlayerApplication application = (PlayerApplication) MusicBrowserActivity.this.getApplication();
            // Obtain the shared Tracker instance.
            Tracker mTracker = application.getDefaultTracker();
            // Analytics failures are caught and printed so they never stop the screen switch
            // below.
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Click").setAction("InfoScreen").build());
          } catch (Exception e) {
            e.printStackTrace();
          }
          final Activity activity = MusicBrowserActivity.this;
          Intent intent = new Intent(MusicBrowserActivity.this, JukeCarMainActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
          // IsHelp makes the tour show even after IsFirstRun has been cleared.
          intent.putExtra("IsHelp", true);
          activity.startActivity(intent);
          activity.finish();
          activity.overridePendingTransition(0, 0);

        }
      });
      mInput = (EditText) findViewById(R.id.edittext);
      if (PlayerApplication.userName != null) {
        mInput.setText(PlayerApplication.userName);
      }else if((PlayerApplication.userName=MusicUtils.getStringPref(this,"userName",null))!=null){
        mInput.setText(PlayerApplication.userName);
      }

      RelativeLayout relativeEditText = (RelativeLayout) findViewById(R.id.relativeedittext);
      relativeEditText.setOnClickListener(mKeypadbtnListener);

      // A single JukeboxUtil is created on first use and kept in PlayerApplication, so it outlives
      // this activity.
      if (PlayerApplication.myAdapter == null) {
        PlayerApplication.myAdapter = new JukeboxUtil(R.id.playlisttab);
        LogUtil.i(TAG, " 00000000000000 in oncreate of musicBrowserActivity mMyAdapter = " + mMyAdapter);
      }

      mMyAdapter = PlayerApplication.myAdapter;
      // Rebinds the shared adapter to this activity instance with the playlist tab.
      mMyAdapter.setActivity(this, R.id.playlisttab);

      Button drawerButton1 = (Button) findViewById(R.id.btn_drawer_1);
      drawerButton1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          LogUtil.i(TAG, " 00000000000000 in oncreate onclick of button 1of musicBrowserActivity mMyAdapter = "
		      + mMyAdapter);
          String hName = mInput.getText().toString().trim();
          // Empty input and the placeholder text both count as no name and give the
          // enter-your-name toast.
          if (hName != null && (hName.length() != 0)
              && !hName.equals(getResources().getString(R.string.enter_your_name))) {
            LogUtil.i(TAG, "000000000000000000000000000 hName = " + hName);
            // Quotes are stripped after trimming: input "Road Trip" with quotes gives 9 characters
            // and starts the jukebox, while input of only two quote marks gives an empty name and
            // the invalid-name toast.
            String hostName = hName.replace("\"", "");
            PlayerApplication.userName = hostName;
            // The name is stored before the length check, so an 11-character or longer name is
            // still saved.
            MusicUtils.setStringPref(PlayerApplication.context, "userName", hostName);
            // Lengths 1 to 10 start a jukebox in mode 1; 11 or more only give the too-long toast.
            if (hostName != null && hostName.length() > 0 && hostName.length() < 11) {
              mMyAdapter.startJukeBox(1, hostName);
            } else if (hostName != null && hostName.length() >= 11) {
              Toast.makeText(PlayerApplication.context, R.string.large_user_name,
			Toast.LENGTH_SHORT).show();
            } else
              Toast.makeText(PlayerApplication.context, R.string.invalid_host_name,
			Toast.LENGTH_SHORT).show();

		  // The start event is sent for any non-empty name past the first check, whether or not
		  // the jukebox started.
		  try {
                PlayerApplication application = (PlayerApplication) MusicBrowserActivity.this.getApplication();
			// Obtain the shared Tracker instance.
			Tracker mTracker = application.getDefaultTracker();
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Click").setAction("Start Juke-Car")
				    .build());
		  } catch (Exception e) {
			e.printStackTrace();
		  }
		} else {

			Toast.makeText(PlayerApplication.context, R.string.enter_your_name, Toast.LENGTH_SHORT)
				.show();

		}

		}
		});

	Button drawerButton2 = (Button) findViewById(R.id.btn_drawer_2);
	drawerButton2.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LogUtil.i(TAG, " 00000000000000 in oncreate onclick of button 2 of musicBrowserActivity mMyAdapter = "
					+ mMyAdapter);
			// Joining uses mode 2 and needs no name.
			mMyAdapter.startJukeBox(2, null);
		    try {
			   PlayerApplication application = (PlayerApplication) MusicBrowserActivity.this.getApplication();
			   // Obtain the shared Tracker instance.
			   Tracker mTracker = application.getDefaultTracker();
                mTracker
				.send(new HitBuilders.EventBuilder()
				    .setCategory("Click")
				    .setAction("Join Juke-Car")
				    .build());
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
    }

    private ServiceConnection autoshuffle = new ServiceConnection() {

      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
	    try {
		  // Unbinds at once because the connection exists only to set shuffle mode;
		  // IllegalArgumentException, thrown when the connection is no longer registered, is
		  // ignored.
		  MusicBrowserActivity.this.unbindService(this);
		} catch (IllegalArgumentException ex) {
	    }

	    IMediaPlaybackService serv = IMediaPlaybackService.Stub.asInterface(binder);
	    if (serv != null) {
		  try {
		    // Auto shuffle is set through the binder; a RemoteException leaves the mode unchanged.
		    serv.setShuffleMode(MediaPlaybackService.SHUFFLE_AUTO);
		  } catch (RemoteException ex) {
		  }
		}
	  }

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

    };

    private boolean isFirstTime() {
	boolean isFirstRun = false;
	Intent intent = getIntent();
            if (intent != null) {
		// Only the last-page exit of the quick tour sets showOverly; a missing extra means no
		// overlay.
		isFirstRun = intent.getBooleanExtra("showOverly", false);
            }
	LogUtil.i(TAG,
		"======================== in isFirstTime musicBrowserActivity showTopLayout = " + isFirstRun);

            if (isFirstRun) {
		topLevelLayout.setVisibility(View.VISIBLE);

		topLevelLayout.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent touchevent) {
                        LogUtil.i(TAG, "======================== in On touch event musicBrowserActivity");
			    // Only down and up are tracked; moves and other actions are ignored.
			    switch (touchevent.getAction()) {
				case MotionEvent.ACTION_DOWN:
			            LogUtil.i(TAG,
					"======================== in On touch event musicBrowserActivity  motion event action down");
                        x1 = touchevent.getX();
				    break;
                        case MotionEvent.ACTION_UP:
				    LogUtil.i(TAG,
					"======================== in On touch event musicBrowserActivity motion event action up");
                        x2 = touchevent.getX();

                        // Example: down at x 600 and up at x 200 gives 600 > 200, so the overlay
                        // hides; a left-to-right swipe leaves it shown.
                        if (x1 > x2) {
                            LogUtil.i(TAG,
                                "======================== in On touch event musicBrowserActivity swaped right to left");
				    topLevelLayout.setVisibility(View.INVISIBLE);
                        }
				    break;

                        default:
				    break;
                    }
                    // Returning false lets the view's own touch handling run after this listener.
                    return false;
                    }
                });

		// The empty click listener makes the overlay clickable, so it keeps getting the gesture
		// through ACTION_UP and taps do not reach the views underneath.
		topLevelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

            }
            return isFirstRun;
    }

    public void showErrorMessage() {
	LogUtil.i(TAG,
		" 00000000000000 in  musicBrowserActivity show error popup 000000000000000000000");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                android.R.style.Theme_DeviceDefault_Light_Dialog));

        // Not cancelable, so only the Ok button, which does nothing more, closes the dialog.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setIcon(R.drawable.app_music);
        alertDialogBuilder.setTitle("Juke-Car");
        alertDialogBuilder.setMessage(R.string.juke_box_conn_lost);

        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }

    }

    private View.OnClickListener mKeypadbtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Tapping the area around the name field toggles the soft keyboard, forced open when
            // hidden.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        }

    };
	private ServiceConnection service = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Losing the playback service closes this screen.
			MusicBrowserActivity.this.finish();
		}

	};

    @Override
    public void onDestroy() {
	LogUtil.i(TAG, " 00000000000000 in onDestroy of musicBrowserActivity");

	// Unbinds only when a bind in onCreate returned a token.
	if (mToken != null) {
		MusicUtils.unbindFromService(mToken);
    	}
        super.onDestroy();
    }

    /**
     * These lifecycle overrides only log and defer to the framework.
     */
    @Override
    protected void onStart() {
	LogUtil.i(TAG, " 00000000000000 in onStart of musicBrowserActivity");
        super.onStart();
    }

    @Override
    protected void onResume() {
	LogUtil.i(TAG, " 00000000000000 in onResume of musicBrowserActivity");
        super.onResume();
    }

    @Override
    protected void onPause() {
	LogUtil.i(TAG, " 00000000000000 in onPause of musicBrowserActivity");
        super.onPause();
    }

    @Override
    protected void onStop() {
	LogUtil.i(TAG, " 00000000000000 in onStop of musicBrowserActivity");
        super.onStop();
    }

}
