/*
 * Main game activity: it loads the native engine libraries, fills its service fields by injection,
 * hands itself to each service and sets up the publishing SDK, then forwards Android lifecycle
 * callbacks to those services. onCreate fixes the order: injection, analytics, initPSDK, service
 * wiring, app rater, Appsflyer, device-info event, Chartboost, orientation, interstitial ads, then
 * the launch notification. The ad layout is built once, on the first window focus change or
 * directly in onCreate after an earlier instance saved its state. mIsForeground, set in onResume
 * and cleared in onPause, answers the engine's isAppInBackGround query, and mAppLifeCycleMgr from
 * initPSDK receives each pause and resume.
 */
package com.privotec.mpandroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.privotec.mobile.services.ActionUtilsWrapperJni;
import com.privotec.mobile.services.AnalyticsService;
import com.privotec.mobile.services.AppLauncherService;
import com.privotec.mobile.services.AppPSDKAppshelfDelegate;
import com.privotec.mobile.services.AppRaterService;
import com.privotec.mobile.services.AppRewardedAdsDelegate;
import com.privotec.mobile.services.ApplicationService;
import com.privotec.mobile.services.AudioManagerService;
import com.privotec.mobile.services.CameraService;
import com.privotec.mobile.services.ChartboostServiceImpl;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.CopaHelper;
import com.privotec.mobile.services.EmailComposerService;
import com.privotec.mobile.services.GoogleServiceBridge;
import com.privotec.mobile.services.KeyValueStorage;
import com.privotec.mobile.services.LanguageService;
import com.privotec.mobile.services.LocalNotificationCallback;
import com.privotec.mobile.services.LocalNotificationReceiver;
import com.privotec.mobile.services.LocalNotificationService;
import com.privotec.mobile.services.NotificationService;
import com.privotec.mobile.services.PSDKAnalyticsDelegate;
import com.privotec.mobile.services.TakeScreenShotInterface;
import com.privotec.mobile.services.UserDataService;
import com.privotec.mobile.services.VideoPlayerService;
import com.privotec.mobile.services.XmlService;
import com.privotec.mobile.services.di.DI;
import com.privotec.mobile.services.webview.WebViewService;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.ServiceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Cocos2dxActivity{
    
    /**
     * Filled by injectMembers in onCreate, so each of these fields is null until then and stays
     * null if injection throws.
     */
    @Inject KeyValueStorage mKeyValueStorage;
    @Inject EmailComposerService mailService;
    @Inject AppLauncherService appLauncherService;
    @Inject CameraService cameraService;
    @Inject AnalyticsService analyticsService;
    @Inject NotificationService notificationService;
    @Inject AudioManagerService audioManagerService;
    @Inject UserDataService userDataService;
    @Inject ApplicationService applicationService;
    @Inject ConfigurationService configurationService;
    @Inject AppRaterService appRaterService;
    @Inject LanguageService languageService;
    @Inject LocalNotificationService mLocalNotificationService;
    @Inject VideoPlayerService videoPlayerService;
    @Inject WebViewService webViewService;
    @Inject GoogleServiceBridge mGoogleService;
    @Inject ChartboostServiceImpl mChartboostService;


    /**
     * Assigned at the end of initPSDK; onPause and onResume check it for null before using it.
     */
    private AppLifeCycleMgr mAppLifeCycleMgr;
    /**
     * True only between onResume and onPause, so it is false before the first resume.
     */
    private boolean mIsForeground;
    /**
     * Cleared at the end of the first onResume, so reloadServices runs only on later resumes.
     */
    private boolean mIsFirstLaunch = true;

    
    public boolean isForeground() {
        return mIsForeground;
    }
    /**
     * Whole-inch thresholds for getDeviceIdiom; the comparisons are strict, so a 6-inch result
     * counts as mini tablet and 8 counts as tablet.
     */
    public static final int PHONE_MAX_INCHES= 6;
    public static final int MINI_TABLET_INCHES= 8;
    /**
     * Runs once when the class loads, so the native libraries are loaded before any instance is
     * created.
     */
    static
    {
        System.loadLibrary("cocos2d");
        System.loadLibrary("lua");
        System.loadLibrary("box2d");
        System.loadLibrary("game");
        
    }
    
    /**
     * Forwards a tapped local notification to LocalNotificationCallback, but only when the
     * intent's extras carry "notification_id"; message and params may be null. applicationState is
     * 1 from onCreate and 2 from onNewIntent, and any exception is printed rather than thrown.
     */
    public static void handleNotification(Intent intent , int applicationState){
        try {
            if(intent != null ){
                Bundle extras = intent.getExtras();
                if(extras != null){

                    String notificationId  = extras.getString("notification_id");
                    
                    if(notificationId != null){
                        String notificationParams  = extras.getString("extra_params");
                        String notificationMessage  = extras.getString("notification_message");

                        new LocalNotificationCallback().notificationTapped(notificationId,notificationMessage,notificationParams,applicationState);

                    }
                    
                }
            }    
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Derived from mIsForeground, so it reports background both before the first onResume and
     * after each onPause.
     */
    @Override
    protected boolean isAppInBackGround(){
        return !isForeground();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 2 marks a notification intent delivered to an activity that already exists.
        handleNotification(intent,2);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection
        try {
            // A failure here is only logged, leaving every injected field null for the calls that
            // follow.
            Injector injector = DI.createInjector(getApplicationContext());
            injector.injectMembers(this);
        } catch (Exception e) {
            if(LOG_ENABLE){
                System.out.println("MainActivity - Injector failed.");
            }
        }

        // Flurry Analitics==========================================================================
        startAnalytics();
        //==========================================================================================

        initPSDK();

        // Each service keeps this activity so it can later show UI or use the activity context.
        appLauncherService.setMainActivity(this);
        mailService.setMainActivity(this);
        cameraService.setMainActivity(this);
        audioManagerService.setMainActivity(this);
        webViewService.setMainActivity(this); 
        
        mLocalNotificationService.setMainActivity(this);
        LocalNotificationReceiver.setMainActivity(this);
        XmlService.setMainActivity(this);
        mKeyValueStorage.setMainActivity(this);
        mGoogleService.initGoogleService(this);       

        // The GL renderer doubles as the screenshot source for composed mail;
        // waitForSurfaceCreation relies on the same renderer object.
        mailService.setScreenShotInterface(mGLSurfaceView.getRenderer());

        // Limit volume keys to media stream. 
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        initAppRater();
        
        configurationService.setMainActivity(this);
        configurationService.initAppsflyer();
        
        // store device info analytics
        analyticsService.logEventWithParam3(
                AnalyticsService.FLURRY_EVENT_DEVICE_INFO,
                AnalyticsService.FLURRY_PARAM_DEVICE_IDIOM, getDeviceIdiom(),
                AnalyticsService.FLURRY_PARAM_DEVICE_MODEL, Build.MODEL,
                AnalyticsService.FLURRY_PARAM_DEVICE_SYSTEM_VERSION, Build.VERSION.RELEASE,
                false);
        
        // Credentials come from configuration keys; whatever configurationService.get returns is
        // passed on unchecked.
        mChartboostService.onCreate(this, configurationService.get("chartboostId"), configurationService.get("chartboostSignature"));
        // Any value other than exactly "landscape", including null, selects portrait.
        String orientation = configurationService.get("orientation");
        if ("landscape".equals(orientation))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        initInterstitialAdGeneratorService();
        // mActivityDestroyed is static and set in onSaveInstanceState, so a new instance created
        // after that builds the ad layout and calls handleAds now instead of waiting for window
        // focus; resetting it first stops a later instance from repeating this.
        if(mActivityDestroyed){
            mActivityDestroyed = false;
            initRelativeLayout();
            handleAds();
        }
        // 1 marks the intent that launched or recreated the activity.
        handleNotification(this.getIntent(),1);
    }
    
    
    /**
     * Registers each entry of the asset splash.json with the SDK and returns true only when the
     * file was read and parsed; a missing or unreadable file or bad JSON returns false and
     * registers nothing beyond the entries already added.
     */
    private boolean initializeSplashScreen(ServiceManager sm)  
    {
        boolean result = false;
        String strJson;
        try
        {
            InputStream inputStream = getAssets().open("splash.json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            strJson = new String(buffer);
        }
        catch (FileNotFoundException e)
        {
            if(LOG_ENABLE){
                System.out.println("initializeSplashScreen the file splash.json does not exist");
            }
            return result;
        }
        catch (IOException e)
        {
            if(LOG_ENABLE){
                System.out.println("initializeSplashScreen failed to read the file splash.json, IOException: " + e.getMessage());
            }
            return result;
        }

        try
        {
            JSONObject jsonObj = new JSONObject(strJson);
            JSONArray splashs = jsonObj.getJSONArray("splash");
            for(int i = 0; i < splashs.length(); i++)
            {
                JSONObject splash = splashs.getJSONObject(i);
                String imagepath = splash.getString("imagepath");
                long mintime = splash.getLong("mintime");
                // Each image shows for at least one second: a mintime of 400 becomes 1000, while
                // 2500 stays 2500.
                sm.addSplashImage(imagepath, Math.max(mintime, 1000L));
            }
            result = true;
        }
        catch (JSONException e)
        {
            if(LOG_ENABLE){
                System.out.println("initializeSplashScreen failed to parse the file splash.json, JSONException: " + e.getMessage());
            }
        }

        return result;
    }
    
    /**
     * Blocks the calling thread on the renderer's monitor until the renderer has a GL object. The
     * check is made once, so the method returns after a single wakeup or an interrupt even if GL
     * is still null, and it relies on the renderer calling notify once the surface exists.
     */
    public void waitForSurfaceCreation()
    {
        TakeScreenShotInterface renderer = mGLSurfaceView.getRenderer();
        synchronized (renderer)
        {
            if (renderer.getGL() == null)
            {
                try
                {
                    renderer.wait();
                }
                catch (InterruptedException e)
                {
                    if(LOG_ENABLE){
                        System.out.println("waitForSurfaceCreation failed to wait, InterruptedException: " + e.getMessage());
                    }
                }
            }
        }
    }
    
    private void initAppRater(){
        // The rater gets the activity's handler plus the application and configuration services it
        // reads from.
        appRaterService.setMainActivity(this, mHandler, applicationService, configurationService);
    }
    
    @Override
    protected void onRestart() {
        // onStop stopped analytics, so a restart must start it again before the activity is
        // visible.
        super.onRestart();
        
        // restart analytics
        startAnalytics();
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        mChartboostService.onStart();
        // Any web view still open is closed each time the activity becomes visible.
        webViewService.closeWebView();
        mGoogleService.connect();
        
        new CopaHelper().writeAnalitics();
    }
    

    @Override
    protected void onStop() {
        // Mirrors onStart: Chartboost and the Google service are stopped and disconnected, and
        // analytics ends.
        super.onStop();

        mChartboostService.onStop();
        mGoogleService.disConnect();
        // Flurry Analitics==========================================================================
        stopAnalytics();
        //==========================================================================================
    }
    
    /**
     * Static, so the flag outlives the instance that set it and is seen by the next instance in
     * the same process.
     */
    private static boolean mActivityDestroyed = false;
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mActivityDestroyed = true;
    }
    
    /**
     * Guards initRelativeLayout so the ad layout and initAds run at most once per instance.
     */
    private boolean mAdsStarted = false;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Called on every focus change, gaining or losing; only the first call does work because
        // of mAdsStarted.
        initRelativeLayout();
    }
    // ---------------------------------------------------------------
    //
    // Init views, sdk services and ads
    //
    // ---------------------------------------------------------------
    
    private void initRelativeLayout(){
        if(!mAdsStarted){
            mAdsStarted = true; // only run once
            
            
            initAdGeneratorService();
            
            mRelativeLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mRelativeLayout.setLayoutParams(rlParams);
            
            // A full-size RelativeLayout is added over the frame layout before super.initAds, so
            // the ads have a container to attach to.
            mFramelayout.addView(mRelativeLayout);
            
            super.initAds();
        }
    }
    
    /**
     * Configures the publishing SDK in a fixed order: setup, analytics delegate, game level data,
     * rewarded ads when an ads config exists, app shelf when locations are configured, splash
     * images, start, then lifecycle timing. isLandscape comes from the raw "orientation" string,
     * while setup uses configurationService.isLandscapeOrientation().
     */
    private void initPSDK() 
    {
        boolean isLandscape = false;
        String orientation = configurationService.get("orientation");
        if (orientation != null && orientation.equals("landscape"))
            isLandscape = true;
        
        String store = configurationService.get("store");
        ServiceManager sm = ServiceManager.setup(store,languageService.getPreferredLanguage(), configurationService.isLandscapeOrientation()?"landscape":"portrait", this);
        sm.initializeAnalyticsWithDelegate(new PSDKAnalyticsDelegate());
        
        String domain = configurationService.get("gldDomain");
        sm.setupGameLevelData(domain, "gameData", -1L);
        
        Map<String, String> keys = configurationService.getAdsConfig();
        
        // A null ads config skips rewarded ads entirely.
        if(keys != null){
            AppRewardedAdsDelegate adsDelegate = new AppRewardedAdsDelegate(this, isLandscape);
            sm.setupRewardedAds(adsDelegate,keys);
        }
        
        // appshelf locations are given as "location=id" pairs separated by commas
        String sLocations = configurationService.get("appshelfLocations");
        if (sLocations != null && !sLocations.isEmpty()) {
            // "main=12,shop=34" becomes {main=12, shop=34}; each entry must contain "=", and a
            // repeated location keeps its last id.
            String[] arrLocations = sLocations.split(",");
            Map<String, String> locations = new HashMap<String, String>(arrLocations.length);
            for (String location : arrLocations)
            {
                String[] locationAndId = location.split("=");
                locations.put(locationAndId[0], locationAndId[1]);
            }
            
            AppPSDKAppshelfDelegate appshelfDelegate= new AppPSDKAppshelfDelegate(this, isLandscape);
            sm.setupAppShelfService(configurationService.get("appShelfDomain"), configurationService.get("appShelfServerDomain"), locations, appshelfDelegate );
            // One delegate serves both the app shelf and the location manager, and both are set up
            // only when locations exist.
            sm.setupLocationMgrService(null, null, appshelfDelegate);
        }
        
        // initPSDK continues to start the SDK whether or not any splash image was registered.
        initializeSplashScreen(sm);

        // Called only after every setup call above, so the SDK starts with all its services
        // configured.
        sm.start();
        
        // Default is 300 seconds; a configured value is parsed as a float and truncated, so "90.7"
        // gives 90.
        float sessionTimeSecsF = 5.f * 60.f;
        String sessionTimeStr = configurationService.get("pauseSecondsBeforeNewSession");
        if (sessionTimeStr != null && !sessionTimeStr.isEmpty())
            sessionTimeSecsF = Float.parseFloat(sessionTimeStr);
        long sessionTimeSecs = (long)sessionTimeSecsF;
        
        // Default is 60 minutes, converted to 3600 seconds; "1.5" gives 90 seconds.
        float restartTimeMins = 60.f;
        String restartTimeStr = configurationService.get("pauseMinutesBeforeRestart");
        if (restartTimeStr != null && !restartTimeStr.isEmpty())
            restartTimeMins = Float.parseFloat(restartTimeStr);
        long restartTimeSecs = (long)(restartTimeMins * 60.f);
        
        mAppLifeCycleMgr = sm.getAppLifeCycleMgr();
        // Both values are in seconds when handed to the lifecycle manager.
        mAppLifeCycleMgr.setConfigParams(sessionTimeSecs, restartTimeSecs);
    }
    
    @Override
    protected void onPause() {
        // Marking background before notifying the manager means any query during the pause already
        // reports background.
        mIsForeground = false;
        if (mAppLifeCycleMgr != null)
            mAppLifeCycleMgr.onPaused();
        super.onPause();
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (mAppLifeCycleMgr != null) {
            // The resume state is computed on every resume, but its ordinal goes to the native
            // reloadServices only after the first launch.
            AppLifeCycleResumeState resumeState = mAppLifeCycleMgr.onResume();
            
            if (LOG_ENABLE)
                System.out.println("AppLifeCycleResumeState resumeState=" + resumeState.name());
            if (!mIsFirstLaunch) {
                new ActionUtilsWrapperJni().reloadServices(resumeState.ordinal());
            }
            
        }
        mIsFirstLaunch = false;
        // The interstitial service, set up in onCreate, is told about every resume, the first
        // included.
        mInterstitialAdGeneratorService.onResume();
        mIsForeground = true;
    }
    
    /**
     * Diagonal size in inches from pixels divided by dots per inch on each axis, truncated. A
     * 1080x1920 screen at 440 dpi gives about 2.45 and 4.36 inches, a diagonal near 5.007, so the
     * result is 5.
     */
    private int getScreenInches() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        return (int) screenInches;
    }
    /**
     * The truncation matters: a 7.9-inch diagonal returns 7, so it reads as mini tablet, not
     * tablet.
     */
    private String getDeviceIdiom() {
        int screenInches = getScreenInches();
        String deviceIdiom;
        if (screenInches < PHONE_MAX_INCHES)
            deviceIdiom = AnalyticsService.FLURRY_VALUE_DEVICE_IDIOM_PHONE;
        else if (screenInches < MINI_TABLET_INCHES)
            deviceIdiom = AnalyticsService.FLURRY_VALUE_DEVICE_IDIOM_MINI_TABLET;
        else
            deviceIdiom = AnalyticsService.FLURRY_VALUE_DEVICE_IDIOM_TABLET;
        return deviceIdiom;
    }
    
    /**
     * Request code that onActivityResult treats as the web view activity closing.
     */
    public static final int WEBVIEW_ACTIVITY_INTENT_REQUESTCODE = 1;
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
     
        // Web view results go to webViewService, codes 1661 to 1663 to the Google service, and all
        // others to the superclass.
        if(requestCode == WEBVIEW_ACTIVITY_INTENT_REQUESTCODE)
          webViewService.onWebViewClosed();
        else if (requestCode == 1661 || requestCode == 1662 || requestCode == 1663 ) mGoogleService.onActivityResult(requestCode, resultCode, data);
        else super.onActivityResult(requestCode, resultCode, data); 
    } 

    
    /**
     * Shows the mute alert on the UI thread with an OK button and a "don't show again" button;
     * helpBtn is passed in but given no button.
     */
    public void displayMuteAlert(final String title, final String message, final String oKBtn,final String helpBtn, final String dontShowAgainBtn){

        final MainActivity thisActivity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String flurryButtonEvent = null;
                            // Only the two buttons set here produce an analytics event; any other
                            // which value logs nothing.
                            switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                flurryButtonEvent = AnalyticsService.FLURRY_VALUE_MUTE_ALERT_BUTTON_OK;
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // The choice is saved before logging, so the alert stays
                                // suppressed even if analytics fails.
                                userDataService.put("show_mute_alert", "0");
                                userDataService.save();
                                flurryButtonEvent = AnalyticsService.FLURRY_VALUE_MUTE_ALERT_BUTTON_DONT_SHOW_AGAIN;
                                break;
                            }
                            if (flurryButtonEvent != null) {
                                analyticsService.logEventWithParam(
                                        AnalyticsService.FLURRY_EVENT_MUTE_ALERT,
                                        AnalyticsService.FLURRY_PARAM_MUTE_ALERT_BUTTON,
                                        flurryButtonEvent, false);
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                    builder.setTitle(title).setMessage(message).setPositiveButton(oKBtn, dialogClickListener).setNegativeButton(dontShowAgainBtn, dialogClickListener).show();   
                }
                catch (Exception e) 
                {
                    // Printed regardless of LOG_ENABLE, unlike the other messages in this
                    // activity.
                    System.out.println("mainActivity - displayMuteAlert failed: " + e.getMessage());
                }
            }
        });
    } 

}
