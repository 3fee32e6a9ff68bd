/*
 * Hosts the game in a single activity. onCreate loads the layout, builds the OpenGL view and the
 * wrapper objects that share it, and then every lifecycle step is passed on to the module manager,
 * the ad SDK and the Play Games helper. Native code calls back through the overridden wrapper
 * methods. These draw the license and download dialogs, size the skin and progress views, and
 * manage up to 32 native text fields whose state sits in parallel g_ arrays indexed by a handle.
 * Setters update those arrays on the calling thread and post view changes to the UI thread.
 * Sign-in outcomes reach native code through jniResultGoogleSignIn.
 */
package com.daldavel.tinypang.normal.freefull.google.global.android.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Libraries.CBUtility;
import com.chartboost.sdk.Model.CBError;
import com.daldavel.peppermint.HubBridge;
import com.daldavel.wrapper.FileCache;
import com.daldavel.wrapper.GyroManager;
import com.daldavel.wrapper.WrapperActivity;
import com.daldavel.wrapper.WrapperData;
import com.daldavel.wrapper.WrapperDirtyRenderer;
import com.daldavel.wrapper.WrapperJinterface;
import com.daldavel.wrapper.WrapperProtection;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Implements the Play services connection callbacks itself, so onConnected, onConnectionFailed and
 * onDisconnected below run for any client that registers this activity as its listener.
 */
@SuppressLint("NewApi")
public class MainActivity extends WrapperActivity implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {

    private final static float __APP_PACKAGE_SIZE = 1.91f;
    private final static float __APP_SND_SIZE = 1.24f;
    /**
     * Log tag shared by every callback of the ad delegate at the end of the class.
     */
    private static final String TAG = "Chartboost";

    /**
     * Play Games sign-in helper. It is created once in onCreate and then driven from onStart,
     * onStop and onActivityResult. Every leaderboard and achievement call below goes through its
     * games client, so these calls assume onCreate has already run.
     */
    GameHelper mHelper;
    
	static {
		// Loads the native game library when the class is first loaded, before onCreate runs. This
		// lets the native jniResultGoogleSignIn and the wrapper's native calls resolve.
		System.loadLibrary("game");
	}
    /**
     * Consumes every key while a dialog is shown. Combined with setCancelable(false), the back key
     * cannot dismiss any dialog from onCreateDialog, so the user has to press one of its buttons.
     */
    private DialogInterface.OnKeyListener DialogKeyListener = new DialogInterface.OnKeyListener() 
    {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true marks the key as handled, so the dialog never runs its own key
			// processing.
			return true;
		}
    };
    
    /**
     * Shared handler for the decline and exit buttons. Finishing the activity leads to onDestroy,
     * which ends the whole process shortly afterwards.
     */
    private DialogInterface.OnClickListener ClicktoFinish = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
    		finish();
		}
    };
	/**
	 * Only writes log lines. Sign-in results reach native code through onConnected,
	 * onConnectionFailed and onActivityResult instead.
	 */
	GameHelper.GameHelperListener gameHelperListener =  new GameHelper.GameHelperListener()
	{
		@Override
		public void onSignInSucceeded() {
			Log.i("Game Helper", "Sign in succeeded");
		}

		@Override
		public void onSignInFailed() {
			Log.i("Game Helper", "Sign in failed");
		}
    	
    };
	
	/**
	 * Score waiting for sign-in. SubmitScore stores it while signed out, and onConnected replays
	 * it only when it is greater than zero, so a score of 0 is never queued. A newer score
	 * overwrites an older pending one.
	 */
	private int submitScore = 0;
	/**
	 * Set together with achivementlevel when showAchivement is called while signed out.
	 * onConnected consumes both once the connection succeeds.
	 */
	private boolean showAchivement = false;
	private int achivementlevel = 0;

    /**
     * Static handle to the running activity, assigned in onCreate. The anonymous listeners and
     * runnables below use it as their Context and to reach getSystemService.
     */
    public static MainActivity mainactivity = null;
 
    /**
     * Reports the sign-in outcome to native code: 1 from onConnected, and 0 from each failure path
     * in onActivityResult and onConnectionFailed.
     */
    public static native void jniResultGoogleSignIn(int signInResult);
	public static GoogleApiClient mGamesClient = null;
    
	static int test = 0;
	
    /**
     * Startup runs in a fixed order: key-hash logging, thread policy, paths, the GL view and its
     * renderer, the wrapper objects that take them, modules, sensors, audio, the default input
     * bar, file cleanup, the ad SDK and finally the games helper. wrapperRenderer must exist
     * before wrapperJinterface.initialize receives it, and the view must be found after
     * setContentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	Log.d("GooglePlayService", "onCreate");

    	// Print out the key hash of each signing certificate
    	Log.d("KeyHash:", "created");
    	System.out.println("KeyHash: created");
	    try {
	        PackageInfo info = getPackageManager().getPackageInfo(
	                "com.daldavel.tinypang.normal.freefull.google.global.android.common", 
	                  PackageManager.GET_SIGNATURES);
	        // Logs a Base64 SHA digest of each signing certificate. Any failure, such as the
	        // package lookup throwing, is only printed, and startup continues.
	        for (Signature signature : info.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            String str = Base64.encodeToString(md.digest(), Base64.DEFAULT);
	            Log.d("KeyHash:", str);
            	System.out.println("KeyHash: "+str);
	          }
	        } catch (Exception e) {
	            e.printStackTrace();
		}         

    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
	{
		// permitAll turns off StrictMode checks on the main thread, so disk or network work there
		// is not flagged. The API level check skips devices without StrictMode.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	StrictMode.setThreadPolicy(policy);
	}
    mainactivity = this;
    wrapperData.setPackageName(getPackageName());
	String userDir = mainactivity.getFilesDir().getPath();
	// Keeps only the part of the files path before the package name. For example,
	// "/data/data/com.example.game/files" becomes "/data/data/". The cleanup below rebuilds paths
	// by appending the package name to this prefix.
	wrapperData.setUserDir(userDir.substring(0, userDir.indexOf(mainactivity.getPackageName())));
	setContentView(R.layout.main);
    wrapperView = (GLSurfaceView)findViewById(R.id.glsurfaceview);
    	wrapperRenderer = new WrapperDirtyRenderer(wrapperView,mainactivity);
    wrapperEventHandler.initialize(IsMultiTouch);
    wrapperJinterface.initialize(mainactivity, wrapperView, wrapperRenderer);
    wrapperProtection = new WrapperProtection(mainactivity);
    wrapperUserDefined.setActivity(mainactivity, wrapperView);
    
    // The cracked-app exit setting is passed before load, so the modules already have it when they
    // are loaded and told the activity was created.
    mModuleManager.setExitAppIfCracked(isExitAppIfCracked);
    mModuleManager.load(mainactivity, wrapperView);
    mModuleManager.onActivityCreated();
        
    Window wd = getWindow();
	wd.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);                   

    // The accelerometer sensor is only looked up here. onResume registers gyroManager for it and
    // onPause unregisters it, both from delayed threads.
    sensorManager = (SensorManager)mainactivity.getSystemService(Context.SENSOR_SERVICE);
    accelerometer_sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);	
    // On newer API levels GyroManager receives the current orientation and the display rotation,
    // which the default constructor used for older devices does not get.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
	{
		WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);	
		Display display = windowManager.getDefaultDisplay();
        gyroManager = new GyroManager(getResources().getConfiguration().orientation, display.getRotation());	
	}
    else
    {
        gyroManager = new GyroManager();
    }
    
    soundManager.setActivity(mainactivity);
    audioManager = (AudioManager)mainactivity.getSystemService(AUDIO_SERVICE);
    // Music volume is recorded at startup and refreshed later by the delayed threads in onPause
    // and onResume. setVolumeControlStream makes the hardware volume keys adjust the music stream
    // even when no sound is playing.
    previousMediaVolInGame = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);	
    mainactivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
        
	FrameLayout layout  =(FrameLayout)findViewById(R.id.hideDefaultInputContainer);
	EditText editField = (EditText)findViewById(R.id.userinput);
	Button enterButton = (Button)findViewById(R.id.enter);
	Button cancelButton = (Button)findViewById(R.id.cancel);
	// Gives the default input bar a fixed ARGB background. The edit field gets 64 percent of the
	// display width and each button 32 percent. On a 1080-pixel-wide display that is 691 pixels
	// for the field and 346 for each button, after rounding in setControlWidthbyPercent.
	layout.setBackgroundColor(0xBB000000);
	editField.setText(null);
	setControlWidthbyPercent(editField, 64);
	setControlWidthbyPercent(enterButton, 32);
	setControlWidthbyPercent(cancelButton, 32);
	// The key listener and the button listeners all end in UserInputOver. That method clears the
	// field and hands the result to native code.
	setEditTextOnKeyListener(editField);
	setDefaultEditTextTextChangedListener(editField);
	setButtonOnClickListener();

    
    // Marks the app as running before resources are touched. onPause clears this flag and onResume
    // sets it again.
    wrapperData.setAppRunning(true);
    
    PackageManager packManager= mainactivity.getPackageManager();            
        
        ApplicationInfo appInfo = null;
        try {
            // sourceDir is the path of the installed APK. If the lookup throws, the path stays
            // unset and startup goes on.
            appInfo = packManager.getApplicationInfo(wrapperData.getPackageName(), 0);
            wrapperData.setApkFilePath(appInfo.sourceDir);
        } catch (Exception e) {
            e.printStackTrace();
        }        
        
    // Deletes two resource directories on every launch: one under the user dir and one on external
    // storage. Both paths end in "/", which removeFileRecursive needs to join the first level of
    // child names.
    removeFileRecursive(wrapperData.getUserDir() + wrapperData.getPackageName() + "/C2S_Res/");
   removeFileRecursive("/sdcard/Android/data/" + wrapperData.getPackageName() + "/files/SE/");
    
    wrapperData.setAssetManager(mainactivity.getAssets());

    // Create hub bridge
    HubBridge.hubInitializeJNI(this);
    
    new FileCache(this.getCacheDir());
    
	// The app id and signature come from string resources. The SDK is started and given its
	// delegate before Chartboost.onCreate, so the delegate sees every event from the first one.
	Chartboost.startWithAppId(this, getString(R.string.appId), getString(R.string.appSignature));
	Chartboost.setLoggingLevel(CBLogging.Level.ALL);
	Chartboost.setDelegate(chartBoostDelegate);
	Chartboost.onCreate(this);
	
    // The helper is built only when absent, so onStart, onStop and the sign-in methods always find
    // one once onCreate has run.
    if (mHelper == null) {
        mHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
        mHelper.enableDebugLog(true);
        mHelper.setup(gameHelperListener);
    }    
    
    }

    /**
     * Deletes depth-first, with children before their directory, because File.delete cannot remove
     * a non-empty directory. Child paths are formed by plain concatenation, so withPath must end
     * with a separator, and each child is passed on with one. A missing path does nothing, and
     * the results of delete are not checked.
     */
    private void removeFileRecursive(String withPath)
	{
		File thisfile = new File(withPath);
		if(thisfile.exists())
		{
			if(thisfile.isDirectory())
			{
				String[] childfiles = thisfile.list();
				if(childfiles != null)
				{
					for(int i = 0; i < childfiles.length; i++)
					{
						removeFileRecursive(withPath + childfiles[i] + File.separator);
					}
				}
			}
			thisfile.delete();
		}
	}

    //load background image
    @Override
    public void setBackgroundImageProperty(int ViewPortFlag)
    {
        final ImageView imageView = (ImageView)findViewById(R.id.image_bg);

        // The flag values match setSkinProperty. 1 keeps the image at the top with the skin
        // filling the bottom, 2 centres it with skins split around it, and 3 places it at the
        // bottom. Any other value leaves the scale type unchanged.
        switch (ViewPortFlag)
        {
        case 1:
            imageView.setScaleType(ImageView.ScaleType.FIT_START);

            break;

        case 2:
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            break;

        case 3:
            imageView.setScaleType(ImageView.ScaleType.FIT_END);

            break;
        }
    }

    @Override
    public void initializeBackgroundImage()
    {
        final ImageView imageView = (ImageView)findViewById(R.id.image_bg);

        try
        {
            String imagefilename = "MainBackgroundImage";
            // The asset path is built from WrapperData constants around a fixed base name. If
            // opening the asset throws, the method returns before the view is made visible.
            InputStream is = wrapperData.getAssetManager().open(WrapperData.GAME_ASSETS_PATH + "/" + imagefilename + WrapperData.RES_NAME_APPEND);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            imageView.setImageBitmap(bitmap);
        }
        catch(Exception e)
        {
            e.printStackTrace();

            return;
        }
        // Only the visibility change is posted to the UI thread. The bitmap was already set on the
        // calling thread.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                imageView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void dismissBackgroundImage()
    {
        ImageView imageview = (ImageView)findViewById(R.id.image_bg);

        // GONE rather than INVISIBLE, so the image no longer takes part in layout once the game is
        // shown.
        imageview.setVisibility(View.GONE);
    }

    //Progress Status for DownLoad
    @Override
    public void ProgressBarStatus(int cur, int total)
    {
        ProgressBar progress = (ProgressBar) findViewById(R.id.progress_bar);

        // Computes cur over total as a percentage in double arithmetic, then truncates it. For
        // example, cur 3 and total 8 give 37.5, shown as 37.
        progress.setProgress((int)(100.0 * cur / total));
    }
    
    @Override
    public void InitializeProgressStatus(String text)
    {
        TextView progress_text = (TextView) findViewById(R.id.progress_text);

        progress_text.setText(text);

        // Calling with cur 0 and total 1 resets the bar to 0 percent before a download starts.
        ProgressBarStatus(0, 1);

        RelativeLayout progresslayout = (RelativeLayout)findViewById(R.id.ProgressStatus);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)progresslayout.getLayoutParams();
        View skin_bottom = mainactivity.findViewById(R.id.Skin_for_CENTER_BOTTOM);
        // The progress panel attaches to the bottom edge when the bottom skin is hidden. Otherwise
        // it sits directly above the skin, so the two never overlap. setSkinProperty must
        // therefore run first for this choice to match the final skin.
        if(skin_bottom.getVisibility() == View.GONE)
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        else
            rlp.addRule(RelativeLayout.ABOVE, skin_bottom.getId());
        progresslayout.setLayoutParams(rlp);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d("GooglePlayService", "onStart");
        
        // The module manager, the ad SDK and the games helper each get onStart. The helper is the
        // last of the three and relies on the instance created in onCreate.
        mModuleManager.onActivityStarted();
        Chartboost.onStart(this);      
        mHelper.onStart(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d("GooglePlayService", "onPause");

        // Pausing marks the app as not running and holds input events, so none reach the game
        // while paused. Touch counts are reset because touches in progress will not deliver their
        // up events. onResume undoes these steps.
        mModuleManager.onActivityPaused();
        Chartboost.onPause(this);        
                
        wrapperData.setAppRunning(false);
        wrapperEventHandler.setHoldEvent(true);
        isGoingtostartActivity = true;
        wrapperEventHandler.ResetPointCount();
        
        // The keyboard is hidden when either the default bar or a native text field is active.
        // onResume reopens it for the same field.
        if(WrapperJinterface.IsShowInputControls || g_focusededitText != null)
        {
            InputMethodManager IMM = (InputMethodManager)mainactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            IMM.hideSoftInputFromWindow(wrapperView.getWindowToken(), 0);
        }

        //saving sound volume on a helper thread instead of the UI thread.
        Thread delayedThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    sleep(400);			
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // After 400 ms, records the music volume and stops gyro updates. Because this runs
                // on a separate thread, onPause returns at once instead of sleeping on the UI
                // thread.
                previousMediaVolInGame = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);				      		
                sensorManager.unregisterListener(gyroManager);            	
            }
        };   

        delayedThread.start();
        // The renderer is paused immediately, while the delayed thread finishes later on its own.
        wrapperRenderer.onPause();	

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("GooglePlayService", "onResume");

        mModuleManager.onActivityResumed();
        Chartboost.onResume(this);

        // The renderer resumes before the app is marked as running again, which mirrors the order
        // in onPause.
        wrapperRenderer.onResume();
        wrapperData.setAppRunning(true);

        //restoring sound volume on a helper thread instead of the UI thread.
        Thread delayedThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    sleep(450);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // After 450 ms, records the music volume outside the game and registers
                // gyroManager for the accelerometer at the fastest rate. This pairs with the
                // unregister in onPause's delayed thread.
                previousMediaVolOutOfGame = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                sensorManager.registerListener(gyroManager, accelerometer_sensor, SensorManager.SENSOR_DELAY_FASTEST);
            }
        };

        delayedThread.start();

        gyroManager.onResume();
        wrapperEventHandler.ResetPointCount();

        if(WrapperJinterface.IsShowInputControls || g_focusededitText != null)
        {
            final EditText edit;
            // Reopens the keyboard for the native field that last had focus, or for the default
            // bar's field when none did.
            if(g_focusededitText == null)
                edit = (EditText)findViewById(R.id.userinput);
            else
                edit = g_focusededitText;

            Thread showSoftkeyboard = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Waits 500 ms on its own thread, so onResume returns without waiting. It
                        // then forces the soft keyboard open for the chosen field.
                        sleep(500);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    InputMethodManager IMM = (InputMethodManager) mainactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    IMM.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
                }
            };

            showSoftkeyboard.start();
        }

        // Input events are released only after everything else has resumed, so no event reaches
        // the game while resumption is partial.
        isGoingtostartActivity = false;
        wrapperEventHandler.setHoldEvent(false);
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d("GooglePlayService", "onStop");
        // The helper is stopped before the modules and the ad SDK, the reverse of their order in
        // onStart.
        mHelper.onStop();
                
        mModuleManager.onActivityStopped();
        
        
        System.out.println( "Charboost Version =  " + CBUtility.d() );
        Chartboost.onStop(this);
        
    }
    
    @Override
    public void onBackPressed()
    {

        // The ad SDK gets the first chance to handle back, for example to close an open ad. Only
        // when it declines does the activity's default back handling run.
        if(!Chartboost.onBackPressed())
            super.onBackPressed();
        
        
    }
    
    @Override
    protected void onRestart()
    {
    	super.onRestart();
        Log.d("GooglePlayService", "onRestart");
        
        mModuleManager.onActivityRestarted();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("GooglePlayService", "onDestroy");
                
        mModuleManager.onActivityDestroyed();
        mModuleManager.destroy();
        Chartboost.onDestroy(this);
        // All sounds are stopped before the process is ended below.
        soundManager.StopAll(true);
        
        Thread delayedThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    sleep(450);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // After 450 ms, exits the whole process. This takes the native library and static
                // fields such as mainactivity with it, so the next launch starts from a fresh
                // process.
                System.exit(0);   
            }
        };

        delayedThread.start();
          

    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Dialog ids (the Dialog_type_ values 16 to 22) form a chain. The license's Accept opens
        // the SD-card notice, which leads to the Wi-Fi notice or the Wi-Fi error when storage is
        // mounted and to the SD-card error otherwise. The Wi-Fi error offers a retry that leads
        // to the Wi-Fi notice or the recheck. The download error stands alone. Any id not listed
        // returns null.
        Dialog dialog = null;

        if(id == Dialog_type_License)
        {
            String INSTALLGUIDE = "Install Guide\n\n" +
"Please make sure your SD-Card is inserted before installing this game. More than 3.15 MB space is required to download the additional resources within your SD-Card.\n\n\n";

            String RECOMMENDATIONS = "Recommendations\n\n";
            String RECOMMENDATIONS_1 = "* Installing additional resources will not affect any data loss to the players with previous versions.\n";

            RECOMMENDATIONS += RECOMMENDATIONS_1;

            String RECOMMENDATIONS_2 = "* If this screen appears, even if you have successfully loaded the game after downloading the additional resources, check the status of your SD-Card and restart your application.\n";

            RECOMMENDATIONS += RECOMMENDATIONS_2;

            String RECOMMENDATIONS_3 = "* If your SD-Card does not hold any problem, this might have occurred due to the few possible malfunctions. Please re-install the additional resources.\n";

            RECOMMENDATIONS += RECOMMENDATIONS_3;

            String LICENSETERMS_LICENSE = "\n\n" +
"License Terms\n\n" +
                "Please read the below License Terms carefully and if you do not accept these terms, you shall not install and use this game software.\n\n" +
"1. LICENSE\n\n" +
                "Examplesoft grants you a non-exclusive, non-transferable, limited right and license to install and use the software.\n" +
                "Any terms and the rights granted to you, the user, by Examplesoft do not give you any title to or ownership of this game software and should not be construed as a sale or transfer of any intellectual property rights in or to this game software.\n\n";

            LICENSETERMS_LICENSE += "2. RESTRICTIONS:\n\n" +
                "You shall not,\n" +
                "1) Use, copy, transfer or distribute this game software or part of it;\n" +
                "2) Modify, merge, translate, decompile or reverse engineer or create derivative works out of this game software;\n" +
                "3) Rent, loan, charge or otherwise deal in this game software or any part or interest therein or under this License Terms;\n" +
                "4) Use the software for any illegal or immoral purposes;\n" +
                "5) Sell, license, distribute or otherwise transfer this software or and copies without the express consent of us.\n\n" +
                "Installation will be proceeded if you accept these License Terms.";

            // resMsg is an inherited field, and each dialog overwrites it with its own text.
            resMsg = INSTALLGUIDE + RECOMMENDATIONS + LICENSETERMS_LICENSE;

            dialog = new AlertDialog.Builder(mainactivity)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle("License")
            .setMessage(resMsg)
            .setPositiveButton("ACCEPT",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Accepting the license only opens the storage notice. The download itself
                    // starts from the later dialogs.
                    showDialog(Dialog_type_sdcard_notice);
                } })
                .setNegativeButton("Decline",ClicktoFinish)
                .setOnKeyListener(DialogKeyListener)
                .setCancelable(false)
                .create();
        }
        else if(id == Dialog_type_sdcard_notice)
        {
            resMsg = "Additional resources will be downloaded to your SD card.\nDo you agree?";

            dialog = new AlertDialog.Builder(mainactivity)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle("SD-Card Notice")
            .setMessage(resMsg)
            .setPositiveButton("Agree", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Any storage state other than mounted, such as removed or read-only, leads
                    // to the SD-card error, which can only finish the activity.
                    String selectedSD = Environment.getExternalStorageState();

                    if(selectedSD.equals(Environment.MEDIA_MOUNTED))
                    {
                        // A Wi-Fi result of exactly 1 leads to the Wi-Fi notice. Any other value
                        // leads to the Wi-Fi error.
                        if(WrapperJinterface.GetActiveWifi() == 1)
                            showDialog(Dialog_type_wifi_notice);
                        else
                            showDialog(Dialog_type_wifi_not_active);
                    }
                    else
                    {
                        showDialog(Dialog_type_sdcard_error);
                    }
                } })
             .setNegativeButton("Disagree",ClicktoFinish)
             .setOnKeyListener(DialogKeyListener)
             .setCancelable(false)
             .create();
        }
        else if(id == Dialog_type_sdcard_error)
        {
            resMsg = "Unwritable SD-card.\nYou need a writable SD-card.";

            dialog = new AlertDialog.Builder(mainactivity)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle("SD-Card Error")
            .setMessage(resMsg)
            .setPositiveButton("ACCEPT",ClicktoFinish)
            .setOnKeyListener(DialogKeyListener)
            .setCancelable(false)
            .create();
        }
        else if(id == Dialog_type_wifi_notice)
        {
            resMsg = "Wi-fi connection is available, now.\nDo you want to download the additional resources by using Wi-fi networks?";

            dialog = new AlertDialog.Builder(mainactivity)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle("Wi-fi Notice")
            .setMessage(resMsg)
            .setPositiveButton("Agree", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Agreeing starts the native download over Wi-Fi. Disagreeing finishes the
                    // activity.
                    wrapperJinterface.callNativeDownloadProcess();
                } })
            .setNegativeButton("Disagree",ClicktoFinish)
            .setOnKeyListener(DialogKeyListener)
            .setCancelable(false)
            .create();
        }
        else if(id == Dialog_type_wifi_not_active)
        {
            resMsg = "Currently, Wi-fi connection is not available. Use 3g Networks or go to the 'Settings' to check your Wi-fi Networks.";

            dialog = new AlertDialog.Builder(mainactivity)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle("Wi-fi Error")
            .setMessage(resMsg)
            .setPositiveButton("Retry", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Retry checks Wi-Fi again. A second failure moves to the recheck dialog
                    // instead of back to this one, so the user is not looped.
                    if(WrapperJinterface.GetActiveWifi() == 1)
                    {
                        showDialog(Dialog_type_wifi_notice);
                    }
                    else
                    {
                        showDialog(Dialog_type_wifi_re_check);
                    }
                } })
            .setNeutralButton("Use 3G Network", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // The neutral button starts the download over mobile data without checking
                    // Wi-Fi again.
                    wrapperJinterface.callNativeDownloadProcess();
                } })
            .setNegativeButton("Exit", ClicktoFinish)
            .setOnKeyListener(DialogKeyListener)
            .setCancelable(false)
            .create();
        }
        else if(id == Dialog_type_wifi_re_check)
        {
            resMsg = "Still, unable to connect to Wi-fi networks. Would you like to use 3g networks to download it?";

            dialog = new AlertDialog.Builder(mainactivity)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle("Wi-fi recheck error")
            .setMessage(resMsg)
            .setPositiveButton("Use 3G Network", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    wrapperJinterface.callNativeDownloadProcess();
                } })
            .setNegativeButton("Refuse", ClicktoFinish)
            .setOnKeyListener(DialogKeyListener)
            .setCancelable(false)
            .create();
        }
        else if(id == Dialog_type_download_error)
        {
            // The download error has only one button, which finishes the activity.
            resMsg = "Download failed. Please restart application.";

            dialog = new AlertDialog.Builder(mainactivity)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle("Download error")
            .setMessage(resMsg)
            .setPositiveButton("ACCEPT", ClicktoFinish)
            .setOnKeyListener(DialogKeyListener)
            .setCancelable(false)
            .create();
        }

        return dialog;
    }

    @Override
    public void showInputControls(boolean show)
    {
        FrameLayout layout  =(FrameLayout)findViewById(R.id.hideDefaultInputContainer);
        // Shows or hides the default input bar and tells the event handler which mode is active.
        layout.setVisibility(show ? View.VISIBLE : View.GONE);

        wrapperEventHandler.setShowInputControls(show);
        
        InputMethodManager IMM = (InputMethodManager)mainactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // Hiding returns focus to the GL view, so key events go back to the game. Showing fills
        // the field with the original string and puts the cursor at its end. For example, "abc"
        // leaves the cursor at position 3.
        if(!show)
        {
            IMM.hideSoftInputFromWindow(wrapperView.getWindowToken(), 0);
            wrapperView.requestFocus();
        }
        else
        {
            EditText editField = (EditText)findViewById(R.id.userinput);
            editField.setText(WrapperJinterface.userInputStringOrigin);
            editField.setSelection(WrapperJinterface.userInputStringOrigin.length());
            editField.requestFocus();
            IMM.showSoftInput(editField,InputMethodManager.SHOW_FORCED);
        }
    }

    //Initialization ExitButton
    @Override
    public void InitializeExitButton()
    {
        Button exit_btn = (Button)findViewById(R.id.DView_Exit_Btn);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)exit_btn.getLayoutParams();
        View skin_top = mainactivity.findViewById(R.id.Skin_for_CENTER_TOP);

        // The exit button sits at the top edge when the top skin is hidden and directly below it
        // otherwise. This mirrors where InitializeProgressStatus places the progress panel.
        if(skin_top.getVisibility() == View.GONE)
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        else
            rlp.addRule(RelativeLayout.BELOW, skin_top.getId());

        exit_btn.setLayoutParams(rlp);
    }

    //Download show/hide
    @Override
    public void showDownloadView(boolean show)
    {
        // The exit button and the progress panel always change visibility together.
        Button exit_btn = (Button)findViewById(R.id.DView_Exit_Btn);
        RelativeLayout progresslayout = (RelativeLayout)findViewById(R.id.ProgressStatus);

        if(show) 
		{
            exit_btn.setVisibility(View.VISIBLE);
            progresslayout.setVisibility(View.VISIBLE);
        }
		else 
        {
            exit_btn.setVisibility(View.GONE);
            progresslayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initializeDownloadView()
    {
        Button ExitButton = (Button)findViewById(R.id.DView_Exit_Btn);

        ExitButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // This button asks native code to stop the download. It does not finish the
                // activity itself.
                wrapperJinterface.callNativeForceStopDownload();
            }
        });
    }

    //Skin areas filling the space the game viewport leaves free
    @Override
    public void setSkinProperty(int ViewPortFlag)
    {
        int screen_height = WrapperJinterface.GetRealScreenHeight();
        int game_height = WrapperJinterface.GetScreenHeight();
        int screen_width = WrapperJinterface.GetRealScreenWidth();
        int game_width = WrapperJinterface.GetScreenWidth();
        // Computes the share of the real screen that the game viewport does not use, as a
        // percentage. For example, a real height of 1920 and a game height of 1600 give 16.67;
        // flag 2 then gives each skin 8.33 percent, or 160 pixels on a 1920-pixel display.
        double rate_height = (double)(screen_height - game_height) / screen_height * 100.0;
        double rate_width = (double)(screen_width - game_width) / screen_width * 100.0;

        View skin_top = findViewById(R.id.Skin_for_CENTER_TOP);
        View skin_bottom = findViewById(R.id.Skin_for_CENTER_BOTTOM);

        // When the heights are equal, neither skin is touched, so they keep their layout
        // visibility. Flag 1 fills only the bottom, 3 only the top, and 2 splits the space between
        // both.
        if(screen_height != game_height)
        {
            switch (ViewPortFlag)
            {
            case 1:
                skin_bottom.setVisibility(View.VISIBLE);
                setControlHeightbyPercent(skin_bottom, rate_height);
                break;

            case 2:
                skin_top.setVisibility(View.VISIBLE);
                setControlHeightbyPercent(skin_top, rate_height / 2.0);
                skin_bottom.setVisibility(View.VISIBLE);
                setControlHeightbyPercent(skin_bottom, rate_height / 2.0);
                break;

            case 3:
                skin_top.setVisibility(View.VISIBLE);
                setControlHeightbyPercent(skin_top, rate_height);
                break;
            }
        }

        View skin_center_left = findViewById(R.id.Skin_for_CENTER_LEFT);
        View skin_center_right = findViewById(R.id.Skin_for_CENTER_RIGHT);

        // Side skins appear only for the centred viewport (flag 2) when the widths differ. In
        // every other case they are hidden.
        if(screen_width != game_width && ViewPortFlag == 2)
        {
            skin_center_left.setVisibility(View.VISIBLE);
            skin_center_right.setVisibility(View.VISIBLE);
            setControlWidthbyPercent(skin_center_left, rate_width / 2.0);
            setControlWidthbyPercent(skin_center_right, rate_width / 2.0);
        }
        else
        {
            skin_center_left.setVisibility(View.GONE);
            skin_center_right.setVisibility(View.GONE);
        }
    }

    private void setControlWidthbyPercent(View view, double percent)
    {
        Display disp = getWindowManager().getDefaultDisplay();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The percentage applies to the display width, not the parent view, and is rounded by
        // adding 0.5 before truncating. For example, 1080 × 8.5 / 100 = 91.8, plus 0.5 gives 92.3,
        // stored as 92.
        lp.width = (int)(disp.getWidth() * percent / 100.0 + 0.5);
        view.setLayoutParams(lp);
    }

    private void setControlHeightbyPercent(View view, double percent)
    {
        Display disp = getWindowManager().getDefaultDisplay();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Same rounding as the width version, applied to the display height.
        lp.height = (int)(disp.getHeight() * percent / 100.0 + 0.5);
        view.setLayoutParams(lp);
    }

    /**
     * The pixel setters serve the native text fields, whose frame data is already in pixels.
     */
    private void setControlWidthbyPixel(View view, int width)
    {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        view.setLayoutParams(lp);
    }

    private void setControlHeightbyPixel(View view, int height)
    {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    //Hands the entered text to the native side and clears the field
    private void UserInputOver(EditText editField, String str)
    {
        // The field is cleared before the hand-off, so callers read its text into str first. Enter
        // paths pass the typed text, while back and cancel paths pass the original string.
        editField.setText(null);
        WrapperJinterface.userInputString = str;
        wrapperJinterface.callNativeDefaultUserInput();
    }

    private void setEditTextOnKeyListener(EditText edit)
    {
        edit.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only ACTION_DOWN is handled, so each press submits once. Enter submits the typed
                // text and is consumed. Back restores the original string but returns false, so
                // back handling continues after it.
                if(event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if(keyCode == KeyEvent.KEYCODE_ENTER)
                    {
                        EditText editField = (EditText)findViewById(R.id.userinput);
                        UserInputOver(editField, editField.getText().toString());
                        return true;
                    }
                    if(keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        EditText editField = (EditText)findViewById(R.id.userinput);
                        UserInputOver(editField, WrapperJinterface.userInputStringOrigin);
                    }
                }
                return false;
            }
        });
    }

    private void setButtonOnClickListener()
    {
        Button enterButton = (Button)findViewById(R.id.enter);
        // The enter button behaves like the enter key, and the cancel button behaves like back by
        // restoring the original string.
        enterButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                EditText editField = (EditText)findViewById(R.id.userinput);
                UserInputOver(editField, editField.getText().toString());
            }
        });

        Button cancelButton = (Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                EditText editField = (EditText)findViewById(R.id.userinput);
                UserInputOver(editField, WrapperJinterface.userInputStringOrigin);
            }
        });
    }

    private void setDefaultEditTextTextChangedListener(EditText edit)
    {
        edit.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void afterTextChanged(Editable s) {}
        });
    }

    private void setEditTextFocusChangedListener(EditText edit, final int index)
    {
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View view, boolean focused)
            {
                // Reports focus gain as 0 and focus loss as 1 to the slot's native callback.
                // g_focusededitText tracks the focused field so onPause and onResume know which
                // keyboard to hide or reopen.
                g_isFocus[index] = focused;
                if(focused)
                    g_focusededitText = (EditText)view;
                else
                    g_focusededitText = null;
                wrapperJinterface.callNativeUserInput(g_userInputCB[index], index, focused ? 0 : 1);
            }
        });
    }

    private void setEditTextTextChangedListener(EditText edit, final int index)
    {
        // The watcher is kept in g_TextWatcher so UicDestroyTextInput can remove this exact
        // instance later.
        g_TextWatcher[index] = new TextWatcher()
        {
            // The keyboard-type and secure setters raise their flag just before changing the input
            // type. Each notification after that clears one flag instead of reporting. When both
            // flags are set, the secure flag is cleared first.
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                //changes caused by switching secure or keyboard type are not reported
                if(!g_justSecureChanged && !g_justkeyboardChanged)
                {
                    // Copies the view's text into g_Text, so the text getters answer without
                    // touching the view. Code 2 tells native code that the text changed.
                    g_Text[index] = g_editText[index].getText().toString();
                    wrapperJinterface.callNativeUserInput(g_userInputCB[index], index, 2);
                }
                else if(g_justSecureChanged)
                {
                    g_justSecureChanged = false;
                }
                else if(g_justkeyboardChanged)
                {
                    g_justkeyboardChanged = false;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void afterTextChanged(Editable s) {}
        };
        edit.addTextChangedListener(g_TextWatcher[index]);
    }

    private void setEditTextEditorActionListener(EditText edit, final int index)
    {
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    // Done, go, send and next all report code 3 and then drop focus from the
                    // field.
                    wrapperJinterface.callNativeUserInput(g_userInputCB[index], index, 3);
                    UicSetTextInputProperty_FOCUS(index, false);
                    // Returns true only for next. This consumes the action, so the framework does
                    // not move focus to another view. The other actions return false and keep the
                    // default IME handling.
                    return actionId == EditorInfo.IME_ACTION_NEXT;
                }
                return false;
            }
        });
    }

    private int GetAvailableIndexOfEditText()
    {
        // Returns the lowest free slot among 32. For example, if slots 0 and 1 are taken and slot
        // 0 is then destroyed, the next create gets 0 again.
        for(int i = 0; i < MAX_NUM_OF_EDITTEXT; i++)
        {
            if(!g_checkflag[i])
                return i;
        }
        return -1;
    }

    @Override
    public int UicCreateTextInput(final int x, final int y, final int w, final int h, final int type, final int cb)
    {
        // The slot is claimed and given defaults on the calling thread, so getters can answer at
        // once. The view is built later on the UI thread. Only type 0 counts as single-line, which
        // UicSetTextInputProperty_SECURE checks. With all 32 slots taken it answers -1.
        final int index = GetAvailableIndexOfEditText();
        if(index == -1)
            return -1;
        g_checkflag[index] = true;
        g_Text[index] = "";
        g_Hint[index] = "";
        g_BackColor[index] = Color.WHITE;
        g_TextColor[index] = Color.BLACK;
        g_keyboardType[index] = 0;
        g_capitalizeType[index] = 0;
        g_returnKeyType[index] = 1;
        g_isSingleLine[index] = (type == 0);
        g_isSecure[index] = false;
        g_maxTextLength[index] = 0;
        g_isFocus[index] = false;
        g_TextSize[index] = 13;
        g_frameData[index] = new int[4];

        runOnUiThread(new Runnable()
        {
            public synchronized void run()
            {
                g_frameData[index][0] = x;
                g_frameData[index][1] = y;
                g_frameData[index][2] = w;
                g_frameData[index][3] = h;

                g_frameLayout[index] = new FrameLayout(mainactivity);
                g_frameLayout[index].setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                g_editText[index] = new EditText(mainactivity);
                g_editText[index].setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                g_frameLayout[index].addView(g_editText[index]);
                // The frame is applied as padding on a full-size frame. x and y become the left
                // and top offsets, and w and h the edit size in pixels. For example, frame (100,
                // 200, 300, 60) puts a 300 × 60 field 100 pixels from the left and 200 from the
                // top.
                g_frameLayout[index].setPadding(g_frameData[index][0], g_frameData[index][1], 0, 0);
                setControlWidthbyPixel(g_editText[index], g_frameData[index][2]);
                setControlHeightbyPixel(g_editText[index], g_frameData[index][3]);

                FrameLayout layout = (FrameLayout)findViewById(R.id.InputContainer);
                layout.addView(g_frameLayout[index]);

                // Type 0 gives plain text and type 1 multi-line text. Other types keep the
                // EditText default input type.
                if(type == 0)
                    g_editText[index].setInputType(InputType.TYPE_CLASS_TEXT);
                else if(type == 1)
                    g_editText[index].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

                // The callback is stored before the listeners are attached, so their first calls
                // already carry the right callback.
                g_userInputCB[index] = cb;
                setEditTextTextChangedListener(g_editText[index], index);
                setEditTextFocusChangedListener(g_editText[index], index);
                setEditTextEditorActionListener(g_editText[index], index);
                // A transparent background lets the game drawing show through behind the field.
                g_editText[index].setBackgroundColor(Color.TRANSPARENT);
            }
        });

        return index;
    }

    @Override
    public int UicDestroyTextInput(final int handle)
    {
        // The return codes used by these methods: -1 when the handle is not in use, -16 when the
        // field cannot take the value, and 0 once the change is queued.
        if(!g_checkflag[handle])
            return -1;

        // The slot is freed at once. Later calls for this handle return -1 while the teardown is
        // still pending, and the next create may already reuse the slot.
        g_checkflag[handle] = false;
        runOnUiThread(new Runnable()
        {
            public synchronized void run()
            {
                // A create that has already reused the slot keeps its text and frame.
                if(!g_checkflag[handle])
                {
                    g_Text[handle] = null;
                    g_frameData[handle] = null;
                }
                // Listeners are detached before the view is removed. Removing the view and moving
                // focus to the GL view therefore cannot reach native code through this slot.
                g_editText[handle].setOnFocusChangeListener(null);
                g_editText[handle].removeTextChangedListener(g_TextWatcher[handle]);
                g_editText[handle].setOnEditorActionListener(null);
                g_TextWatcher[handle] = null;
                g_frameLayout[handle].removeView(g_editText[handle]);

                FrameLayout layout = (FrameLayout)findViewById(R.id.InputContainer);
                layout.removeView(g_frameLayout[handle]);

                // The keyboard is hidden and focus moves to the GL view whether or not this field
                // had focus.
                InputMethodManager IMM = (InputMethodManager)mainactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                IMM.hideSoftInputFromWindow(wrapperView.getWindowToken(), 0);
                wrapperView.requestFocus();

                g_editText[handle] = null;
                g_frameLayout[handle] = null;
                g_userInputCB[handle] = 0;
            }
        });
        return 0;
    }

    @Override
    public int UicSetTextInputProperty_TEXT(final int handle, String str)
    {
        if(!g_checkflag[handle])
            return -1;

        // Stores the text for the getters. On the UI thread, setText fires the watcher, which
        // copies the view's text back and reports code 2 unless a flag suppresses it.
        g_Text[handle] = str;
        runOnUiThread(new Runnable()
        {
            public synchronized void run()
            {
                g_editText[handle].setText(g_Text[handle]);
            }
        });
        return 0;
    }

    @Override
    public int UicSetTextInputProperty_MAX_TEXT_LENGTH(final int handle, int length)
    {
        if(!g_checkflag[handle])
            return -1;

        g_maxTextLength[handle] = length;
        runOnUiThread(new Runnable()
        {
            public synchronized void run()
            {
                // setFilters replaces any earlier filters with a single length filter. A length of
                // 0 lets no characters be typed.
                InputFilter[] mFilterArray = { new InputFilter.LengthFilter(g_maxTextLength[handle]) };
                g_editText[handle].setFilters(mFilterArray);
            }
        });
        return 0;
    }

    @Override
    public int UicSetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(final int handle, final int align)
    {
        if(!g_checkflag[handle])
            return -1;

        runOnUiThread(new Runnable()
        {
            public synchronized void run()
            {
                // Clears only the horizontal bits, keeping the vertical alignment. Codes are 2
                // centre, 3 left and 4 right; any other value leaves the gravity unchanged. The
                // matching getter reverses this mapping.
                int beforeGravity = g_editText[handle].getGravity() & ~Gravity.HORIZONTAL_GRAVITY_MASK;
                switch (align)
                {
                case 2:
                    g_editText[handle].setGravity(beforeGravity | Gravity.CENTER_HORIZONTAL);
                    break;
                case 3:
                    g_editText[handle].setGravity(beforeGravity | Gravity.LEFT);
                    break;
                case 4:
                    g_editText[handle].setGravity(beforeGravity | Gravity.RIGHT);
                    break;
                }
            }
        });
        return 0;
    }

    @Override
    public int UicSetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(final int handle, final int align)
    {
        if(!g_checkflag[handle])
            return -1;

        runOnUiThread(new Runnable()
        {
            public synchronized void run()
            {
                // Clears only the vertical bits. Codes are 0 top, 1 bottom and 2 centre; other
                // values change nothing.
                int beforeGravity = g_editText[handle].getGravity() & ~Gravity.VERTICAL_GRAVITY_MASK;
                switch (align)
                {
                case 0:
                    g_editText[handle].setGravity(beforeGravity | Gravity.TOP);
                    break;
                case 1:
                    g_editText[handle].setGravity(beforeGravity | Gravity.BOTTOM);
                    break;
                case 2:
                    g_editText[handle].setGravity(beforeGravity | Gravity.CENTER_VERTICAL);
                    break;
                }
            }
        });
        return 0;
    }

    @Override
    public int UicSetTextInputProperty_FRAME(final int handle, int[] frame)
    {
        if(!g_checkflag[handle])
            return -1;

        // The frame array must hold at least four values. They are written into the slot's
        // existing array, which is the same object UicGetTextInputProperty_FRAME returns, so a
        // caller holding it sees later changes.
        g_frameData[handle][0] = frame[0];
        g_frameData[handle][1] = frame[1];
        g_frameData[handle][2] = frame[2];
        g_frameData[handle][3] = frame[3];
        runOnUiThread(new Runnable()
        {
            public synchronized void run()
            {
                g_frameLayout[handle].setPadding(g_frameData[handle][0], g_frameData[handle][1], 0, 0);
                setControlWidthbyPixel(g_editText[handle], g_frameData[handle][2]);
                setControlHeightbyPixel(g_editText[handle], g_frameData[handle][3]);
            }
        });
        return 0;
    }

    @Override
    public int UicSetTextInputProperty_TEXT_COLOR(final int handle, int color)
    {
        if(!g_checkflag[handle])
            return -1;

        g_TextColor[handle] = color;
        runOnUiThread(new Runnable()
        {
            public synchronized void run()
            {
                g_editText[handle].setTextColor(g_TextColor[handle]);
            }
        });
        return 0;
    }

    @Override
    public int UicSetTextInputProperty_BACK_COLOR(final int handle, int color)
    {
        if(!g_checkflag[handle])
            return -1;

        g_BackColor[handle] = color;
        runOnUiThread(new Runnable()
        {
            public synchronized void run()
            {
                // Padding is cleared along with the new colour.
                g_editText[handle].setPadding(0, 0, 0, 0);
                g_editText[handle].setBackgroundColor(g_BackColor[handle]);
            }
        });
        return 0;
    }

    @Override
    public int UicSetTextInputProperty_KEYBOARD_TYPE(final int handle, int type)
    {
        // Accepted types are 0 normal text, 1 URI, 2 email and 3 number. A secure field accepts
        // only 0 and returns -16 otherwise.
        if(!g_checkflag[handle] || type < 0 || type > 3)
            return -1;

        //a secure field only allows the default keyboard
        boolean isSecure = UicGetTextInputProperty_SECURE(handle) == 1;
        if(isSecure && type != 0)
            return -16;

        g_keyboardType[handle] = type;
        runOnUiThread(new Runnable()
        {
            public synchronized void run()
            {
                int beforeType = g_editText[handle].getInputType();
                // The current input type is split into class and variation bits. Each case returns
                // early when they already match, so repeated calls leave the view untouched.
                int typeClass = beforeType & InputType.TYPE_MASK_CLASS;
                int variation = beforeType & InputType.TYPE_MASK_VARIATION;

                switch (g_keyboardType[handle])
                {
                case 0:
                    if(typeClass == InputType.TYPE_CLASS_TEXT && variation == InputType.TYPE_TEXT_VARIATION_NORMAL)
                        break;
                    if(typeClass != InputType.TYPE_CLASS_TEXT)
                    {
                        // A class change raises g_justkeyboardChanged, so the watcher skips the
                        // next text notification instead of reporting it.
                        g_justkeyboardChanged = true;
                        beforeType = (beforeType & ~InputType.TYPE_MASK_CLASS) | InputType.TYPE_CLASS_TEXT;
                    }
                    // The normal keyboard clears the variation but adds the password variation
                    // back for secure fields, so switching to type 0 never reveals a hidden entry.
                    boolean secure = UicGetTextInputProperty_SECURE(handle) == 1;
                    beforeType &= ~InputType.TYPE_MASK_VARIATION;
                    if(secure)
                        beforeType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    g_editText[handle].setInputType(beforeType);
                    break;

                case 1:
                    if(typeClass == InputType.TYPE_CLASS_TEXT && variation == InputType.TYPE_TEXT_VARIATION_URI)
                        break;
                    if(typeClass != InputType.TYPE_CLASS_TEXT)
                    {
                        g_justkeyboardChanged = true;
                        beforeType = (beforeType & ~InputType.TYPE_MASK_CLASS) | InputType.TYPE_CLASS_TEXT;
                    }
                    beforeType = (beforeType & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_URI;
                    g_editText[handle].setInputType(beforeType);
                    break;

                case 2:
                    if(typeClass == InputType.TYPE_CLASS_TEXT && variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                        break;
                    if(typeClass != InputType.TYPE_CLASS_TEXT)
                    {
                        g_justkeyboardChanged = true;
                        beforeType = (beforeType & ~InputType.TYPE_MASK_CLASS) | InputType.TYPE_CLASS_TEXT;
                    }
                    beforeType = (beforeType & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                    g_editText[handle].setInputType(beforeType);
                    break;

                case 3:
                    // The number keyboard only checks the class. It clears the variation while
                    // keeping the flag bits.
                    if(typeClass != InputType.TYPE_CLASS_NUMBER)
                    {
                        g_justkeyboardChanged = true;
                        beforeType = ((beforeType & ~InputType.TYPE_MASK_CLASS) | InputType.TYPE_CLASS_NUMBER)
                                & ~InputType.TYPE_MASK_VARIATION;
                        g_editText[handle].setInputType(beforeType);
                    }
                    break;
                }
            }
        });
        return 0;
    }

    @Override
    public int UicSetTextInputProperty_KEYBOARD_CAPITALIZATION(final int handle, int type)
    {
        // The range is checked before the handle, so an invalid type on a free handle still
        // returns -16.
        if(type < 0 || type > 1)
            return -16;
        if(!g_checkflag[handle])
            return -1;

        g_capitalizeType[handle] = type;
        runOnUiThread(new Runnable()
        {
            public synchronized void run()
            {
                int beforeType = g_editText[handle].getInputType();
                // Only text-class fields are changed. A number field stores the value while its
                // view stays as it was.
                if((beforeType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT)
                {
                    switch (g_capitalizeType[handle])
                    {
                    case 0:
                        // Type 0 takes the class and flags of the shared TextKeyListener instance,
                        // rather than editing single flags, and keeps the variation, so a secure
                        // field stays hidden.
                        g_editText[handle].setInputType(TextKeyListener.getInstance().getInputType()
                                | (beforeType & InputType.TYPE_MASK_VARIATION));
                        break;
                    case 1:
                        // Type 1 clears all three capitalisation flags and keeps the rest of the
                        // input type.
                        beforeType &= ~(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_CAP_WORDS
                                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                        g_editText[handle].setInputType(beforeType);
                        break;
                    }
                }
            }
        });
        return 0;
    }

    @Override
    public int UicSetTextInputProperty_SECURE(final int handle, final boolean isPassword)
    {
        if(!g_checkflag[handle])
            return -1;
        // Only single-line fields, created with type 0, can be made secure; multi-line fields
        // return -16.
        if(!g_isSingleLine[handle])
            return -16;

        // g_isSecure is set before the runnable runs, so the KEYBOARD_TYPE call inside it already
        // sees the field as secure.
        g_isSecure[handle] = isPassword;
        runOnUiThread(new Runnable()
        {
            public synchronized void run()
            {
                int beforeType = g_editText[handle].getInputType();
                // A flag is raised only when the field is plain text with no variation.
                boolean isPlainText = (beforeType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                        && (beforeType & InputType.TYPE_MASK_VARIATION) == 0;
                boolean hasPassword = (beforeType & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD;

                if(isPassword)
                {
                    if(!hasPassword)
                    {
                        if(isPlainText)
                            g_justSecureChanged = true;
                        // This runs on the UI thread, so the nested runOnUiThread in KEYBOARD_TYPE
                        // runs at once. The field is reset to the normal keyboard, and then the
                        // password variation is added to the resulting type.
                        UicSetTextInputProperty_KEYBOARD_TYPE(handle, 0);
                        int normalType = g_editText[handle].getInputType();
                        g_editText[handle].setInputType(normalType | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
                else if(hasPassword)
                {
                    if(isPlainText)
                        g_justSecureChanged = true;
                    // Removing the secure setting clears the password bits and keeps the class and
                    // flags.
                    g_editText[handle].setInputType(beforeType & ~InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        return 0;
    }

    @Override
    public int UicSetTextInputProperty_FOCUS(final int handle, final boolean isFocused)
    {
        if(!g_checkflag[handle])
            return -1;

        g_isFocus[handle] = isFocused;
        runOnUiThread(new Runnable()
        {
            public synchronized void run()
            {
                // Focus is requested only when the field does not have it, so repeated calls do
                // not reopen the keyboard. Losing focus moves it to the GL view and hides the
                // keyboard, which makes the focus listener report 1.
                if(isFocused)
                {
                    if(!g_editText[handle].hasFocus())
                    {
                        g_editText[handle].requestFocus();
                        InputMethodManager IMM = (InputMethodManager)mainactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        IMM.showSoftInput(g_editText[handle], InputMethodManager.SHOW_FORCED);
                    }
                }
                else if(g_editText[handle].hasFocus())
                {
                    InputMethodManager IMM = (InputMethodManager)mainactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    IMM.hideSoftInputFromWindow(wrapperView.getWindowToken(), 0);
                    wrapperView.requestFocus();
                }
            }
        });
        return 0;
    }

    @Override
    public int UicSetTextInputProperty_TEXT_SIZE(final int handle, final int size)
    {
        if(!g_checkflag[handle])
            return -1;

        g_TextSize[handle] = size;
        runOnUiThread(new Runnable()
        {
            public synchronized void run()
            {
                // The size is in raw pixels rather than scaled units, matching the pixel frame.
                g_editText[handle].setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        });
        return 0;
    }

    @Override
    public int UicSetTextInputProperty_PLACEHOLDER(final int handle, String str)
    {
        if(!g_checkflag[handle])
            return -1;

        g_Hint[handle] = str;
        runOnUiThread(new Runnable()
        {
            public synchronized void run()
            {
                g_editText[handle].setHint(g_Hint[handle]);
            }
        });
        return 0;
    }

    @Override
    public int UicSetTextInputProperty_RETURN_KEY_TYPE(final int handle, final int type)
    {
        if(!g_checkflag[handle])
            return -1;

        g_returnKeyType[handle] = type;
        runOnUiThread(new Runnable()
        {
            public synchronized void run()
            {
                // Codes are 0 go, 1 done, 3 send and 4 next. Code 2 and other values are stored
                // only. NO_EXTRACT_UI is repeated each time because setImeOptions replaces every
                // option.
                switch (type)
                {
                case 0:
                    g_editText[handle].setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_GO);
                    break;
                case 1:
                    g_editText[handle].setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
                    break;
                case 3:
                    g_editText[handle].setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEND);
                    break;
                case 4:
                    g_editText[handle].setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
                    break;
                }
            }
        });
        return 0;
    }

    @Override
    public Object UicGetTextInputProperty_TEXT(int handle)
    {
        // Most getters read the cached arrays rather than the view, and return null, 0 or -1 for a
        // free handle.
        return !g_checkflag[handle] ? null : g_Text[handle];
    }

    @Override
    public int UicGetTextInputProperty_MAX_TEXT_LENGTH(int handle)
    {
        return !g_checkflag[handle] ? 0 : g_maxTextLength[handle];
    }

    @Override
    public int UicGetTextInputProperty_TEXT_LENGTH(int handle)
    {
        // Length of the cached text, which the watcher keeps current. For example, after the user
        // types "hello" the result is 5.
        return !g_checkflag[handle] ? -1 : g_Text[handle].length();
    }

    @Override
    public int UicGetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(int handle)
    {
        if(!g_checkflag[handle])
            return -1;

        // Reverses the horizontal setter: centre gives 2, left 3 and right 4. Any other horizontal
        // gravity gives -1.
        switch (g_editText[handle].getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK)
        {
        case Gravity.CENTER_HORIZONTAL:
            return 2;
        case Gravity.LEFT:
            return 3;
        case Gravity.RIGHT:
            return 4;
        default:
            return -1;
        }
    }

    @Override
    public int UicGetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(int handle)
    {
        if(!g_checkflag[handle])
            return -1;

        // Reverses the vertical setter: top gives 0, bottom 1 and centre 2. Anything else gives
        // -1.
        switch (g_editText[handle].getGravity() & Gravity.VERTICAL_GRAVITY_MASK)
        {
        case Gravity.CENTER_VERTICAL:
            return 2;
        case Gravity.TOP:
            return 0;
        case Gravity.BOTTOM:
            return 1;
        default:
            return -1;
        }
    }

    @Override
    public int[] UicGetTextInputProperty_FRAME(int handle)
    {
        return !g_checkflag[handle] ? null : g_frameData[handle];
    }

    @Override
    public int UicGetTextInputProperty_TEXT_COLOR(int handle)
    {
        return !g_checkflag[handle] ? -1 : g_TextColor[handle];
    }

    @Override
    public int UicGetTextInputProperty_BACK_COLOR(int handle)
    {
        return !g_checkflag[handle] ? -1 : g_BackColor[handle];
    }

    @Override
    public int UicGetTextInputProperty_KEYBOARD_TYPE(int handle)
    {
        if(!g_checkflag[handle])
            return -1;
        // A secure field reports 4 whatever keyboard type is stored, so this getter can return a
        // value the setter does not accept.
        return g_isSecure[handle] ? 4 : g_keyboardType[handle];
    }

    @Override
    public int UicGetTextInputProperty_KEYBOARD_CAPITALIZATION(int handle)
    {
        return !g_checkflag[handle] ? -1 : g_capitalizeType[handle];
    }

    @Override
    public int UicGetTextInputProperty_SECURE(int handle)
    {
        if(!g_checkflag[handle])
            return -1;
        return g_isSecure[handle] ? 1 : 0;
    }

    @Override
    public int UicGetTextInputProperty_FOCUS(int handle)
    {
        if(!g_checkflag[handle])
            return -1;
        // The cached focus is updated both by the FOCUS setter and by the focus listener.
        return g_isFocus[handle] ? 1 : 0;
    }

    @Override
    public int UicGetTextInputProperty_TEXT_SIZE(int handle)
    {
        return !g_checkflag[handle] ? -1 : g_TextSize[handle];
    }

    @Override
    public Object UicGetTextInputProperty_PLACEHOLDER(int handle)
    {
        return !g_checkflag[handle] ? null : g_Hint[handle];
    }

    @Override
    public int UicGetTextInputProperty_RETURN_KEY_TYPE(int handle)
    {
        return !g_checkflag[handle] ? -1 : g_returnKeyType[handle];
    }

    @Override
    public void setEditTextInputType(final int type)
    {
        runOnUiThread(new Runnable()
        {
            public synchronized void run()
            {
                EditText edit = (EditText)findViewById(R.id.userinput);
                TextView textView = (TextView)findViewById(R.id.InputInfoText);

                // Type 0 gives the default bar a short-message text keyboard and the InfoElse
                // hint. Type 1 gives a number keyboard and InfoTel. Other values change nothing.
                switch (type)
                {
                case 0:
                    edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
                    textView.setText(R.string.InfoElse);
                    break;
                case 1:
                    edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    textView.setText(R.string.InfoTel);
                    break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Volume keys skip the game and go straight to the default handling, which adjusts the
        // music stream chosen in onCreate.
        if(keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP)
        {
            // The overlay is looked up by name through getR. When it is visible, back hides it and
            // is consumed without reaching the game. When the id is not found, only a warning is
            // logged.
            RelativeLayout fl = (RelativeLayout)findViewById(WrapperJinterface.getR("R.id.WebViewTouchLayout"));
            if(fl != null)
            {
                if(fl.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK)
                {
                    fl.setVisibility(View.GONE);
                    return true;
                }
            }
            else
            {
                Log.e("WRAPPER", "Warning - Please merge to latest version 'res/layout/main.xml' ");
            }
            // Every other non-volume key goes to the game's event handler.
            wrapperEventHandler.getKeyDown(keyCode);
        }

        //the back key is handled by the game itself
        if(keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        // Keys other than back also reach the default handling. Back itself always returns true
        // above.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if(keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP)
        {
            RelativeLayout fl = (RelativeLayout)findViewById(WrapperJinterface.getR("R.id.WebViewTouchLayout"));
            if(fl != null)
            {
                if(fl.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK)
                {
                    fl.setVisibility(View.GONE);
                    return true;
                }
            }
            else
            {
                Log.e("WRAPPER", "Warning - Please merge to latest version 'res/layout/main.xml' ");
            }
            wrapperEventHandler.getKeyUp(keyCode);
        }
        // Key up also passes every key to the default handling, unlike key down, where back is
        // consumed.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mModuleManager.onWindowFocusChanged(hasFocus);

        // The purchase step runs each time the window regains focus.
        if(hasFocus)
            wrapperRenderer.InappPurchase();

        // The flag is set on the first focus change and never cleared here.
        if(!FOCUS_CHANGED)
            FOCUS_CHANGED = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("GooglePlayService", "onActivityResult request : " + requestCode + "-- result : " + resultCode);
        // The helper sees every result before the special handling below.
        mHelper.onActivityResult(requestCode, resultCode, data);
        // Request code 9001 is shared by the leaderboard and achievement screens and by connection
        // resolution. RESULT_OK reconnects. A misconfigured app disconnects and reports 0. Any
        // other result code reports 0 unless the user is still signed in, as after closing a
        // screen.
        if(requestCode == 9001)
        {
        	if(resultCode == RESULT_OK)
        	{
        		mHelper.connect();
        	}
        	else if(resultCode == GamesActivityResultCodes.RESULT_APP_MISCONFIGURED)
        	{
        		mHelper.disconnect();
        		jniResultGoogleSignIn(0);
        	}
        	else if(!mHelper.isSignedIn())
        	{
        		jniResultGoogleSignIn(0);
        	}
        }
        mModuleManager.onActivityResult(requestCode, resultCode, data);
        
    	// The result is also forwarded to the hub bridge's object, but only when it returns
    	// non-null.
    	if(HubBridge.getPeppermint() != null)
			HubBridge.getPeppermint().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
		Log.d("GooglePlayService", "onNewIntent");
    	super.onNewIntent(intent);
        mModuleManager.onNewIntent(intent);
        
    }

    public void GooglePlusDisconnect()
    {
        Log.d("GooglePlayService", "GooglePlusDisconnect");
        // Disconnecting stops the helper first, then drops the connection.
        mHelper.onStop();
        mHelper.disconnect();
    }
    public void GooglePlusSignIn()
    {


    	Log.d("GooglePlayService", "GooglePlusSignIn");
    	runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Sign-in starts first and Play services availability is checked after. A
                // recoverable error shows the system dialog with request code 1001, which
                // onActivityResult does not special-case. Otherwise a toast says the device is
                // unsupported.
                mHelper.beginUserInitiatedSignIn();
    	        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mainactivity);
    	        Log.d("GooglePlayService", "isGooglePlayServicesAvailable returned " + result);
    	        if(result != ConnectionResult.SUCCESS)
    	        {
    	        	 if(GooglePlayServicesUtil.isUserRecoverableError(result))
    	        	 {
    	        		 Log.d("GooglePlayService", "Google Play Service do not installed");
    	        		 GooglePlayServicesUtil.getErrorDialog(result, mainactivity, 1001).show();   
    	        	 }
    	        	 else
    	        	 {
    	        		 Toast.makeText(mainactivity, "This device is not supported", Toast.LENGTH_LONG).show();
    	        	 }
    	           
    	        }
            }
        });

    }
    
    public void GooglePlusSignOut()
    {
    	Log.d("GooglePlayService", "GooglePlusSignOut");
    	// Sign-out is requested only while signed in, and it runs on the UI thread.
    	if(IsSignInGooglePlus())
    	{
    		runOnUiThread(new Runnable()
            {
                public void run()
                {
            		mHelper.signOut();
                }
            });
    	}
    }
    
    public boolean IsSignInGooglePlus()
	{
    	return mHelper.isSignedIn();
	}

	public void SubmitScore(int score)
    {
	    Log.d("GooglePlayService", "SubmitScore : " + score);
	    // The score is submitted at once when signed in. Otherwise it is stored without starting
	    // sign-in, and onConnected replays it later.
	    if(IsSignInGooglePlus())
	    {
		    Log.d("GooglePlayService", "SubmitScore connected");
			Games.Leaderboards.submitScore(mHelper.getGamesClient(), getResources().getString(R.string.leaderboard), score);
	    }
	    else
	    {
	    	submitScore = score;
		    Log.d("GooglePlayService", "SubmitScore not connected");
	    }
    }

    public void showLeaderBoard()
    {
	    Log.d("GooglePlayService", "showLeaderBoard");
	    if(IsSignInGooglePlus())
	    {
		    Log.d("GooglePlayService", "showLeaderBoard connected");
	    	// The leaderboard screen opens with request code 9001, so closing it goes through the
	    	// 9001 branch of onActivityResult.
	    	startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mHelper.getGamesClient()), 9001);
	    }
	    else
	    {
		    Log.d("GooglePlayService", "showLeaderBoard not connected");
	    	GooglePlusSignIn();
	    }
    
    }
    
    public void showAchivement(int level)
    {
	    Log.d("GooglePlayService", "showAchivement");
	    if(IsSignInGooglePlus())
	    {
		    Log.d("GooglePlayService", "showAchivement connected");
			// Achievements for the level are unlocked before the list is shown, so the screen
			// includes them.
			unlockAchivement(level);
	    	startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getGamesClient()), 9001);

	    }
	    else
	    {
		    Log.d("GooglePlayService", "showAchivement not connected");
	    	// The request is remembered and sign-in is started. onConnected repeats this call once
	    	// connected.
	    	showAchivement = true;
	    	achivementlevel = level;
	    	GooglePlusSignIn();
	    }
    
    }
    
    public void unlockAchivement(int level)
    {
    	Log.d("GooglePlayService", "unlockAchivement : " + level);
    	if(mHelper.isSignedIn())
    	{
    		Log.d("GooglePlayService", "unlockAchivement connected");
    		// Thresholds are cumulative. Level 25 unlocks the 5, 10 and 20 achievements, while
    		// level 4 unlocks none.
    		if(level >= 5)
    			Games.Achievements.unlock(mHelper.getGamesClient(), getResources().getString(R.string.achivement_lv5));
    		if(level >= 10)
    			Games.Achievements.unlock(mHelper.getGamesClient(), getResources().getString(R.string.achivement_lv10));
    		if(level >= 20)
    			Games.Achievements.unlock(mHelper.getGamesClient(), getResources().getString(R.string.achivement_lv20));
    		if(level >= 30)
    			Games.Achievements.unlock(mHelper.getGamesClient(), getResources().getString(R.string.achivement_lv30));
    		if(level >= 60)
    			Games.Achievements.unlock(mHelper.getGamesClient(), getResources().getString(R.string.achivement_lv60));
    	}
    }
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A resolvable failure starts its resolution with 9001, and RESULT_OK in onActivityResult
		// then reconnects. If the intent cannot be sent, the helper reconnects directly. A failure
		// without a resolution reports 0 to native code.
		if(result.hasResolution())
		{
			try
			{
				Log.d("GooglePlayService", "connected fail try : " + result.getErrorCode());
				result.startResolutionForResult(this, 9001);

			}
			catch(IntentSender.SendIntentException e)
			{
				Log.d("GooglePlayService", "connected fail exception");
				mHelper.disconnect();
				mHelper.connect();
			}
		}
		else
		{
			jniResultGoogleSignIn(0);
		}		
	}
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d("GooglePlayService", "onConnected");
		// Finish actions that were requested before sign-in
		if(submitScore > 0)
		{
			// Submits the pending score and opens the leaderboard, then clears the pending value.
			SubmitScore(submitScore);
			showLeaderBoard();
			submitScore = 0;
		}
		if(showAchivement)
		{
			// The flag is cleared before the call, so showAchivement can set it again if it is
			// still signed out.
			showAchivement  = false;
			showAchivement(achivementlevel);
			achivementlevel = 0;
		}	
		// Success is reported to native code only after the pending actions have run.
		jniResultGoogleSignIn(1);
	}
	@Override
	public void onDisconnected() {
		Log.d("GooglePlayService", "onDisconnected");
	}
    
	
	public void onLoadButtonClick(View view) {
		// Shows an interstitial at the "Default" location. The delegate below receives its
		// callbacks.
		Chartboost.showInterstitial("Default");
		Log.i("Chartboost", "showInterstitial");
	}



	
	/**
	 * Delegate that allows every request and display and reports each event with a log line, and
	 * for user-visible events also a toast. It is registered in onCreate before
	 * Chartboost.onCreate.
	 */
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate()
    {
        /**
         * Called before requesting an interstitial via the Chartboost API server.
         * @param location The location for the Chartboost impression type.
         * @return Whether or not to actually request the interstitial from the server.
         */
        public boolean shouldRequestInterstitial(String location) {
            Log.i(TAG, "SHOULD REQUEST INSTERSTITIAL '" + location + "'?" );
            return true;
        }
    	// Called when an interstitial has been received, before it is presented on screen.
        // Return true to allow the interstitial to be displayed, or false to suppress it.
        public boolean shouldDisplayInterstitial(String location) {
            Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + location + "'?" );
            return true;
        }
        
        /**
         * Called after an interstitial has been displayed on the screen.
         * @param location The location for the Chartboost impression type.
         */
        public void didShowInterstitial(String location) {
            Log.i(TAG, "INTERSTITIAL '" + location + "' SHOWN");
        }
        
        /**
         * Called after an interstitial has been cached.
         * @param location The location for the Chartboost impression type.
         */
        public void didCacheInterstitial(String location) {
            Log.i(TAG, "INTERSTITIAL '" + location + "' CACHED");
        }
        
        /**
         * Called after an interstitial failed to load.
         * @param location The location for the Chartboost impression type.
         * @param error The reason for the error defined via a CBImpressionError.
         */
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
        {
            Log.i(TAG, "INTERSTITIAL '" + location + "' REQUEST FAILED - " + error.name());
            // Load failures are also shown to the user as a short toast.
            Toast.makeText(MainActivity.this, "Interstitial '" + location + "' Load Failed", Toast.LENGTH_SHORT).show();
        }        

        /**
         * Called after a user has clicked an entire interstitial. This include any link to the app store
         * and not just from clicking the close button.
         * @param location The location for the Chartboost impression type.
         */
        public void didClickInterstitial(String location) {
            Log.i(TAG, "DID CLICK INTERSTITIAL '" + location + "'");
            Toast.makeText(MainActivity.this, "Clicked Interstitial '" + location + "'", Toast.LENGTH_SHORT).show();
        }
        
        /**
         * Called after an interstitial has been dismissed; caches the next one.
         * @param location The location for the Chartboost impression type.
         */
        public void didDismissInterstitial(String location) {
        	Chartboost.cacheInterstitial(location);
            Log.i(TAG, "INTERSTITIAL '" + location + "' DISMISSED");
            Toast.makeText(MainActivity.this, "Dismissed Interstitial '" + location + "'", Toast.LENGTH_SHORT).show();
        }
        
        /**
         * Called after an interstitial has been closed.
         * @param location The location for the Chartboost impression type.
         */
        public void didCloseInterstitial(String location) {
            Log.i(TAG, "INSTERSTITIAL '" + location + "' CLOSED");
            Toast.makeText(MainActivity.this, "Closed Interstitial '" + location + "'", Toast.LENGTH_SHORT).show();
        }
        
        public void didFailToRecordClick(String uri, CBError.CBClickError error)
        {
            // A null uri is logged as "null". String concatenation in the toast renders it the
            // same way.
            Log.i(TAG, "FAILED TO RECORD CLICK " + (uri != null ? uri : "null") + ", error: " + error.name());
            Toast.makeText(MainActivity.this, "URL '" + uri + "' Click Failed", Toast.LENGTH_SHORT).show();
        }


        /**
         * Called before requesting more apps via the Chartboost API server.
         * @return Whether or not to actually request more apps from the server.
         */
        public boolean shouldRequestMoreApps()
        {
            // Allows more-apps requests without logging, unlike the other decisions.
            return true;
        }

        /**
         * Called before displaying more apps.
         * @return Whether or not to actually display the apps.
         */
        public boolean shouldDisplayMoreApps()
        {
            Log.i(TAG, "SHOULD DISPLAY MORE APPS?");
            return true;
        }

        /**
         * Called after a requesting more apps attempt fails.
         * @param error The reason for the error defined via a CBImpressionError.
         */
        public void didFailToLoadMoreApps(CBError.CBImpressionError error)
        {
            Log.i(TAG, "MORE APPS REQUEST FAILED - " + error.name());
            Toast.makeText(MainActivity.this, "More Apps Load Failed", Toast.LENGTH_SHORT).show();
        }

        /**
         * Called after more apps has been cached.
         */
        public void didCacheMoreApps()
        {
            Log.i(TAG, "MORE APPS CACHED");
        }

        /**
         * Called after more apps has been dismissed.
         */
        public void didDismissMoreApps()
        {
            Log.i(TAG, "MORE APPS DISMISSED");
            Toast.makeText(MainActivity.this, "Dismissed More Apps", Toast.LENGTH_SHORT).show();
        }
        
        /**
         * Called after more apps has been closed.
         */
        public void didCloseMoreApps()
        {
            Log.i(TAG, "MORE APPS CLOSED");
            Toast.makeText(MainActivity.this, "Closed More Apps", Toast.LENGTH_SHORT).show();
        }

        /**
         * Called after more apps has been clicked by the user.
         */
        public void didClickMoreApps()
        {
            Log.i(TAG, "MORE APPS CLICKED");
            Toast.makeText(MainActivity.this, "Clicked More Apps", Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean shouldDisplayLoadingViewForMoreApps(){
            // Returning true shows a loading view while more apps are fetched.
            return true;
        }

        /**
         * Called after the "more apps" window has been displayed.
         */
        public void didShowMoreApps()
        {
            Log.i(TAG, "MORE APPS SHOWED");
        }

        /**
         * Return false to cancel the caching of your session's first Interstitial.
         */
        @Override
        public boolean shouldRequestInterstitialsInFirstSession(){
            // Allows interstitial caching in the first session as well.
            return true;
        }
    };
}
