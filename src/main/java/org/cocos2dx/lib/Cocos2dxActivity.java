/*
 * Base game activity that builds a frame layout holding a focus-forwarding dummy layout, a
 * text-entry field and the GL surface view. It exposes static entry points that mostly post
 * numbered messages to a shared handler instead of acting directly. Around that it keeps ad state
 * (remote banner, local ads, bookshelf suppression, connectivity), picks a billing service from
 * the configured store string, and drives analytics and back/exit handling. The static view,
 * handler and flags are shared by all callers, so onCreate must run before any static method that
 * uses mHandler or mGLSurfaceView.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.inject.Inject;
import com.privotec.mobile.services.ActionUtilsWrapperJni;
import com.privotec.mobile.services.AdGeneratorService;
import com.privotec.mobile.services.AdMobAdGeneratorService;
import com.privotec.mobile.services.AdMobInterstitialAdGeneratorService;
import com.privotec.mobile.services.AnalyticsService;
import com.privotec.mobile.services.AppLauncherService;
import com.privotec.mobile.services.AppRaterService;
import com.privotec.mobile.services.ApplicationService;
import com.privotec.mobile.services.ChartboostServiceImpl;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.DialogInfoMessage;
import com.privotec.mobile.services.InterstitialAdGeneratorService;
import com.privotec.mobile.services.LocalNotificationCallback;
import com.privotec.mobile.services.RepositoryService;
import com.privotec.mobile.services.UserDataService;
import com.privotec.mobile.services.XmlService;
import com.privotec.mobile.services.billing.InAppPurchaseServiceBase;
import com.privotec.mobile.services.billing.amazon.AmazonInAppPurchaseService;
import com.privotec.mobile.services.billing.google.GoogleInAppPurchaseService;
import com.privotec.mobile.services.di.DI;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.mutable.MutableFloat;

public abstract class Cocos2dxActivity extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener {

	private final static String TAG = Cocos2dxActivity.class.getSimpleName();
	public static boolean LOG_ENABLE = false;
	
	/**
	 * Game state set through setState; onBackPressed treats the value 1 as "exit on this back
	 * press".
	 */
	static int m_iState = 0;
	/**
	 * Becomes true only after the screen-resolution event is logged. While it stays false, every
	 * setMultipleTouchEnabled call posts message 12 again.
	 */
	static boolean mSentAnalyticsData = false;
	/**
	 * Static, so it outlives a single activity instance; onCreate resets it to false.
	 */
	static boolean mIsLocalAdsActive = false;
	/**
	 * Starts true, so no ads appear until bookshelfInView(false) is called.
	 */
	static boolean mIsInBookshelf = true;
	/**
	 * Per instance, so registerReceivers registers at most once per activity, and onDestroy knows
	 * whether to unregister.
	 */
	boolean mRegisterReceiver = false;

	/**
	 * Starts true (offline). onCreate clears it when an active network exists, and mConnReceiver
	 * keeps it current.
	 */
	private static boolean mNoConnectivity = true;
	/**
	 * Snapshot of mNoConnectivity taken in onPause; onResume compares the two to spot a change
	 * that happened while paused.
	 */
	private static boolean mConnectivityOnPause = false;

	/**
	 * Static and assigned in init; the static gesture setters check it for null, but
	 * isMultipleTouchEnabled and runOnGLThread do not.
	 */
	protected static Cocos2dxGLSurfaceView mGLSurfaceView;
	/**
	 * Created in onCreate; every static method that posts a message dereferences it.
	 */
	public static Cocos2dxHandler mHandler;

	/**
	 * While true, applyAds picks local ads over remote ones; removeAds clears it when it removes a
	 * banner.
	 */
	public static boolean mFailedToGetAd = false;
	public static String mInAppKey = null;
	
	/**
	 * Replaced by initAdGeneratorService when an "adKey" is configured, and by applyLocalAds with
	 * a local-ads generator.
	 */
	protected static AdGeneratorService adGeneratorService = null;
	
	private static Context sContext = null;

	/**
	 * Fields marked for injection by the dependency injector; this class never assigns them
	 * itself.
	 */
	@Inject
	private ConfigurationService configurationService;
	@Inject
	private ApplicationService applicationService;
	@Inject
	private RepositoryService repositoryService;
	@Inject
	private ChartboostServiceImpl mChartboostService;
	@Inject
	private AppRaterService appRaterService;
	@Inject
	private AppLauncherService appLauncherService;
	@Inject
	protected InterstitialAdGeneratorService mInterstitialAdGeneratorService;

	protected FrameLayout mFramelayout;
	/**
	 * True while a remote banner is considered in place. applyRemoteAds resets it when no banner
	 * view comes back.
	 */
	boolean mIsRemoteAdsActive = false;

	private ViewGroup mBannerView = null;
	private Button mBlockingAdsView = null;
	/**
	 * Chosen and created by initAds from the "store" setting; it stays null when that setting
	 * names neither store.
	 */
	private InAppPurchaseServiceBase inAppPurchaseService = null;
	private AnalyticsService analyticsService = null;
	protected RelativeLayout mRelativeLayout = null;

	/**
	 * Returns false here. All ad entry points that check it return early when an override reports
	 * true.
	 */
	protected boolean isAppInBackGround() {
		return false;
	}

	public static Context getContext() {
		return sContext;
	}

	/**
	 * Order matters: the handler must exist before init and the helper start, because posted
	 * messages go through it. The static context is set first so getContext works during that
	 * setup.
	 */
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		sContext = this;
		
		mIsLocalAdsActive = false;
		
		if(LOG_ENABLE) System.out.println("onCreate 1");
		
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline; otherwise the static default of true (offline) is
        // cleared.
        if (cm.getActiveNetworkInfo() != null)
        	mNoConnectivity = false;

		mHandler = new Cocos2dxHandler(this);
		init();
		Cocos2dxHelper.init(this, this);
        
        // Shares this activity with the ad generator through a static field, so the most recently
        // created activity wins.
        AdGeneratorService.mActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(LOG_ENABLE) System.out.println("Cocos2dxActivity onResume -->");

		// Billing and the installed-package list refresh before audio and GL resume.
		if (inAppPurchaseService != null)
			inAppPurchaseService.activityResumes();
		
		appLauncherService.refreshInstalledPackages();
		
		System.out.println("Test  Cocos2dxHelper.resumeAllEffects");
		Cocos2dxHelper.resumeAllEffects();
		Cocos2dxHelper.resumeBackgroundMusic();
		Cocos2dxHelper.onResume();
		mGLSurfaceView.onResume();
		// When connectivity flipped while paused, message 5 removes ads and message 13 follows, so
		// ad handling restarts from a clean state.
		if (mConnectivityOnPause != mNoConnectivity) {
			Message message = new Message();
			message.what = 5; // remove ads
			mHandler.sendMessage(message);
			
			Message connectivityChangeMessage = new Message();
			connectivityChangeMessage.what = 13;
			mHandler.sendMessage(connectivityChangeMessage);
		}

		if(LOG_ENABLE) System.out.println("Cocos2dxActivity onResume <--");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Recorded before pausing so onResume can compare it against the then-current value.
		mConnectivityOnPause = mNoConnectivity;
		Cocos2dxHelper.pauseAllEffects();
		Cocos2dxHelper.pauseBackgroundMusic();
		Cocos2dxHelper.onPause();
		mGLSurfaceView.onPause();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing gets the first chance at the result, and the framework sees it only when billing
		// did not handle it.
		boolean handled = false;
		if (inAppPurchaseService != null)
			handled = inAppPurchaseService.activityResult(requestCode, resultCode, data);
		if (!handled) 
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Posts message 1 so the handler builds the dialog instead of the caller's thread.
	 */
	public void showDialog(String pTitle, String pMessage) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = new Cocos2dxHandler.DialogMessage(pTitle, pMessage);
		mHandler.sendMessage(msg);
	}

	/**
	 * Posts message 2 with all edit-box parameters; the handler builds the input dialog.
	 */
	public void showEditTextDialog(String pTitle, String pContent, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = new Cocos2dxHandler.EditBoxMessage(pTitle, pContent, pInputMode, pInputFlag, pReturnType, pMaxLength);
		mHandler.sendMessage(msg);
	}

	/**
	 * Queues the runnable on the GL surface's render thread; throws if init has not yet created
	 * the view.
	 */
	public void runOnGLThread(Runnable pRunnable) {
		mGLSurfaceView.queueEvent(pRunnable);
	}

	/**
	 * Builds the view stack in order: dummy layout, edit text, then the GL view. A FrameLayout
	 * draws later children on top, so the GL view covers the other two.
	 */
	public void init()
	{
		ViewGroup.LayoutParams framelayout_params =
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mFramelayout = new FrameLayout(this);
		mFramelayout.setLayoutParams(framelayout_params);

		ViewGroup.LayoutParams edittext_layout_params =
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Cocos2dxEditText edittext = new Cocos2dxEditText(this);
		edittext.setLayoutParams(edittext_layout_params);

		// ...add to FrameLayout
		LinearLayout linearLayout = new LinearLayoutDummy(this);
		// The dummy layout is added first so it can receive focus and pass it on to the GL view.
		mFramelayout.addView(linearLayout);
		mFramelayout.addView(edittext);

		// Subclasses can override onCreateView to supply their own surface view.
		mGLSurfaceView = onCreateView();

		mFramelayout.addView(mGLSurfaceView);

		// On an emulator, requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil
		// buffer.
		if (isAndroidEmulator())
			mGLSurfaceView.setEGLConfigChooser(8 , 8, 8, 8, 16, 0);

        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        mGLSurfaceView.setCocos2dxEditText(edittext);
        // Fills the shared static metrics of the surface view class with the default display's
        // size.
        getWindowManager().getDefaultDisplay().getMetrics(Cocos2dxGLSurfaceView.metrics);

		setContentView(mFramelayout);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	/**
	 * Decides from Build.PRODUCT alone. For example, "sdk", "abc_sdk" and "sdk_abc" all match; a
	 * null product gives false.
	 */
	private final static boolean isAndroidEmulator() {
		String model = Build.MODEL;
		Log.d(TAG, "model=" + model);
		String product = Build.PRODUCT;
		boolean isEmulator = false;
		Log.d(TAG, "product=" + product);
		if (product != null) {
			isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
		}
		Log.d(TAG, "isEmulator=" + isEmulator);
		return isEmulator;
	}

	public static void setState(int i)
	{
		m_iState = i;
	}

	/**
	 * Marks every product as bought by setting its variable to 1 through the native wrapper. It
	 * does so only when a store is set and names neither "amazon" nor "google". Any missing step
	 * (repository, plist path, parsed items) ends it silently.
	 */
	public void markAllProducts() {
		String store = configurationService.get("store");
		if ((store == null) || (store.contains("amazon")) || (store.contains("google")))
			return;

    	RepositoryService repositoryService = DI.getRootInjector().getInstance(RepositoryService.class);
    	if (repositoryService == null)
    		return;
    	String plistPath = repositoryService.resolveFilename("MKStoreKitConfigs.plist");
    	if (plistPath == null)
    		return;
    	Pair<Map<String, Vector<String>>, Vector<String>> inAppItems = XmlService.getInAppItemsIDsUsingParser(plistPath);
    	if (inAppItems == null)
    		return;
    	Map<String, Vector<String>> itemIdMap = inAppItems.first;
    	// Position in iteration decides the variable: entry 0 sets the full-version flag, entry 1
    	// the remove-ads flag, and later entries use the prefix, "_" and the key. For keys A, B, C
    	// that gives full version, remove ads and PREFIX_C.
    	int idx = 0;
    	Iterator<Map.Entry<String, Vector<String>>> itMap = itemIdMap.entrySet().iterator();
    	ActionUtilsWrapperJni actionUtilsWrapperJni = new ActionUtilsWrapperJni();
    	while (itMap.hasNext()) {
    		Map.Entry<String, Vector<String>> pairs = itMap.next();
    		String productId = pairs.getKey();
    		if (idx == 0)
    			actionUtilsWrapperJni.setVar(InAppPurchaseServiceBase.IN_APP_PRODUCT_FULL_VERSION, 1f);
    		else if (idx == 1)
    			actionUtilsWrapperJni.setVar(InAppPurchaseServiceBase.IN_APP_PRODUCT_REMOVE_ADS, 1f);
    		else
    			actionUtilsWrapperJni.setVar(InAppPurchaseServiceBase.IN_APP_PRODUCT_PREFIX + "_" + productId, 1f);
    		idx++;
    		// Each entry's sub-product ids are marked as well, whatever the entry's position.
    		buildSubProducts(actionUtilsWrapperJni, pairs.getValue());
    	}
	}
	
	/**
	 * Sets prefix + "_" + id to 1 for each sub-product id; an empty vector changes nothing.
	 */
	private void buildSubProducts(ActionUtilsWrapperJni actionUtilsWrapperJni, Vector<String> subProductsIds) {
		if(!subProductsIds.isEmpty()){
			Iterator<String> itVec = subProductsIds.iterator();
			while (itVec.hasNext()){
				String subUserDataId = itVec.next();
				actionUtilsWrapperJni.setVar(InAppPurchaseServiceBase.IN_APP_PRODUCT_PREFIX + "_" + subUserDataId, 1f);
			}
		}	
	}	
	
	
    /**
     * Besides toggling multitouch, it posts message 12 each time until analytics data has been
     * sent once. This makes it a repeated trigger for sendAnalyticsData.
     */
    public static void setMultipleTouchEnabled(boolean pEnabled) {
    	if (mGLSurfaceView != null)
    		mGLSurfaceView.setMultipleTouchEnabled(pEnabled);

		if (!mSentAnalyticsData) {
			Message message = new Message();
			message.what = 12; // send analytics data
			mHandler.sendMessage(message);
		}
    }
    
    public static void setPanGestureEnabled(boolean pEnabled, int pMinTouches) {
    	if (mGLSurfaceView != null)
    		mGLSurfaceView.setPanGestureEnabled(pEnabled, pMinTouches);
    }
    
    public static void setTapGestureEnabled(boolean pEnabled) {
    	if (mGLSurfaceView != null)
    		mGLSurfaceView.setTapGestureEnabled(pEnabled);
    }
    
    public static void setRotationGestureEnabled(boolean pEnabled) {
    	if (mGLSurfaceView != null) 
    		mGLSurfaceView.setRotationGestureEnabled(pEnabled);
    }

    public static void setPinchGestureEnabled(boolean pEnabled) {
    	if (mGLSurfaceView != null)
    		mGLSurfaceView.setPinchGestureEnabled(pEnabled);
    }
    
    public static void setActiveRect(float x, float y, float w, float h) {
    	if (mGLSurfaceView != null)
    		mGLSurfaceView.setActiveRect(x, y, w, h);
    }
    
    /**
     * Writes x, y, w, h into indices 0 to 3, so arr needs at least four slots. When there is no
     * view, arr is left unchanged.
     */
    public static void getActiveRect(float arr[]) {
    	if (mGLSurfaceView != null) {
	    	MutableFloat x = new MutableFloat();
			MutableFloat y = new MutableFloat();
			MutableFloat w = new MutableFloat();
			MutableFloat h = new MutableFloat();
	    	
			mGLSurfaceView.getActiveRect(x, y, w, h);
	    	arr[0] = x.floatValue();
	    	arr[1] = y.floatValue();
	    	arr[2] = w.floatValue();
	    	arr[3] = h.floatValue();
    	}
    }

    public static boolean isMultipleTouchEnabled() {
    	return mGLSurfaceView.getMultipleTouchEnabled();
    }
    
    
    /**
     * Non-static inner class, so each instance holds a reference to the enclosing activity.
     */
    class DialogMessage {
        public DialogMessage(String title, String message) {
            this.message = message;
            this.title = title;
        }

        public String message;
        public String title;
    }
    
    /**
     * Posts message 8 with the title, message and link, so the handler shows the info dialog.
     */
    public static void showInfoMessage(String pTitle, String pMessage, String pInfoLink) {
    	Message msg = new Message();
    	msg.what = 8;
    	msg.obj = new DialogInfoMessage(pTitle, pMessage, pInfoLink);
    	mHandler.sendMessage(msg);    	
    }

    public void showInfoDialog(String title, String message, String infoLink) {
    	// The link is kept in a static field that is read only when "More Info" is tapped. A later
    	// call therefore changes the link of a dialog that is already open.
    	Cocos2dxHandler.mInfoDialogLink = infoLink;
    	
        Dialog dialog = new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    			}
    		})
    		.setNegativeButton("More Info", new DialogInterface.OnClickListener() {
    		
    			@Override
    			public void onClick(DialogInterface dialog, int whichButton) {
    			    // Opens the link with the system's view action; the new-task flag starts it as
    			    // a separate task.
    			    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Cocos2dxHandler.mInfoDialogLink));
    			    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			    startActivity(i);
    				}
    		})
            .create();
        dialog.show();
    	
    }
    
    /**
     * Posts message 10; the exit itself happens in the handler.
     */
    public static void exitApplication() {
    	Message message = new Message();
		message.what = 10;
		mHandler.sendMessage(message);
    }
    
    /**
     * Posts message 19 so product setup runs through the handler.
     */
    public static void initProductsIfNeeded() {
    	Message msg = new Message();
	    msg.what = 19;
	    mHandler.sendMessage(msg);
    }
    
    public void exitApp() {
    	new LocalNotificationCallback().beforeAppExit();
    }
    
    /**
     * Posts message 17, moving the final exit onto the handler.
     */
    public void exitAppAfterCallback() {
		Message message = new Message();
		message.what = 17;
		mHandler.sendMessage(message);
    }
    
    /**
     * Calls the framework back behaviour directly, bypassing this class's onBackPressed override.
     * It then ends the engine, stops and destroys billing, and kills the process, so no code after
     * the kill runs.
     */
    public void exitAppAfterCallbackHandler() {
    	super.onBackPressed();
		
		Cocos2dxHelper.end();
		if (inAppPurchaseService != null) {
			inAppPurchaseService.stop();
			inAppPurchaseService.destroy();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * Looks up the analytics service on first use. The sent flag is set only after logging
     * succeeds, so a missing service lets a later call retry.
     */
    public void sendAnalyticsData() {
    	if (!mSentAnalyticsData) {
			if (analyticsService == null)
				analyticsService = DI.getRootInjector().getInstance(AnalyticsService.class);

			if (analyticsService != null) {
				Display display = getWindowManager().getDefaultDisplay(); 
				// Width and height come from the default display and are sent as strings with the
				// resolution event.
				Integer width = display.getWidth();
				Integer height = display.getHeight();
				
				analyticsService
						.logEventWithParam2(AnalyticsService.FLURRY_EVENT_SCREEN_RESOLUTION,
								AnalyticsService.FLURRY_PARAM_SCREEN_WIDTH,
								width.toString(), 
								AnalyticsService.FLURRY_PARAM_SCREEN_HEIGHT,
								height.toString(), false);
	    		mSentAnalyticsData = true;
    		}
    	}
    }
    
    public void createButton()
    {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Skips the button when the configuration says landscape but the display is currently
		// taller than wide, for example 720x1280 pixels.
		if ((configurationService.get("orientation").equals("landscape")) && 
				(metrics.widthPixels < metrics.heightPixels))
			return;
		
		if (adGeneratorService != null) {
			// The blocking view is updated before the button is created, and both happen only when
			// a generator exists.
			addBlockingViewIfNeeded();
			adGeneratorService.createButton(metrics);
		}
	}

    public void removeButton()
    {
		if (adGeneratorService != null)
			adGeneratorService.removeButton();
	}

    public void showRateDialog()
    {
    	// Checks the injected rater but calls the static dialog method, passing the launcher
    	// service.
    	if (appRaterService != null)
    		AppRaterService.showRateDialog(this, appLauncherService);
    }
    
    /**
     * Teardown order: banner ads first, then the blocking view, then the local and remote flags.
     * The banner view is removed from the relative layout only when that layout exists.
     */
    public void removeAds() {
		if (adGeneratorService != null) {
			adGeneratorService.removeBannerAds();
			
			if (mBlockingAdsView != null) {
				adGeneratorService.removeBlockingView(mRelativeLayout, mBlockingAdsView);
				mBlockingAdsView = null;
			}
			
			if (mIsLocalAdsActive) {
    	    	if(LOG_ENABLE) System.out.println("ADS(removeAds) - remove local Ads.");
    	    	mIsLocalAdsActive = false;
    		}
			
			if (mIsRemoteAdsActive)  {
	    		if(LOG_ENABLE) System.out.println("ADS(removeAds) - remove remote Ads.");
	    		if (mRelativeLayout != null) {
	    			// The remote flag and mFailedToGetAd are reset only here, so a later applyAds
	    			// may try remote ads again.
	    			mIsRemoteAdsActive = false;
		    		mRelativeLayout.removeView(mBannerView);
		    		mBannerView = null;
					mFailedToGetAd = false;
				}
			}
		}
    }

    public void purchaseImpl() {
    	if (inAppPurchaseService != null)
    		inAppPurchaseService.purchaseImpl();
    }
    
	/**
	 * Without a billing service, every product reads as not purchased.
	 */
	public boolean isPurchasedImpl(String pRef) {
		if (inAppPurchaseService != null)
			return this.inAppPurchaseService.isPurchasedImpl(pRef);
		return false;
	}
	
	public void markInAppAsPurchasedImpl(String pRef) {
		if (inAppPurchaseService != null)
			inAppPurchaseService.markInAppAsPurchasedImpl(pRef);
	}
	
    /**
     * First call: reads the key, accepting either key spelling, sets buyAll when "qaApp" is "yes",
     * passes any test flag, and starts billing. Later calls only re-run the service's ad setup.
     */
    public void startBilling() {
			if (inAppPurchaseService != null) {
				if (!inAppPurchaseService.isStarted()) {
					mInAppKey = configurationService.get("InAppKey");
					if (mInAppKey == null) {
						mInAppKey = configurationService.get("inAppKey");
					}
					boolean buyAll = false;
					String qaAppFlag = configurationService.get("qaApp");
					if (qaAppFlag != null && qaAppFlag.equals("yes")) {
						buyAll = true;
					}
					String testInAppFlag = configurationService.get("testInAppFlag");
					if(testInAppFlag != null)
						InAppPurchaseServiceBase.mTestInAppFlag = testInAppFlag;
					inAppPurchaseService.start(buyAll);
				}
				else {
					inAppPurchaseService.initAds();
				}
			}
        
        // Runs even without a billing service. The flag limits registration to once per
        // activity, and onDestroy unregisters it.
        registerReceivers();	
    }
        
    /**
     * Online with no remove-ads purchase recorded: reset the remote flag and start billing through
     * message 9. Otherwise ads follow the billing service's isAdsActive, or are on when there is
     * no service. Example: offline and unpurchased gives applyAds(true), which chooses local ads.
     */
    public void handleAds()
    {
    	if (isAppInBackGround())
    		return;
    	
    	UserDataService userDataService = DI.getRootInjector().getInstance(UserDataService.class); 
		String purchasedAdsVal = userDataService.get(InAppPurchaseServiceBase.IN_APP_PRODUCT_REMOVE_ADS);
		
		if ((!mNoConnectivity) && (purchasedAdsVal == null)){
			if(LOG_ENABLE) System.out.println("ADS(handleAds) - start in app");
			
			mIsRemoteAdsActive = false;
			initInAppBilling();
		}
		else {
	    	boolean applyAdsVal = true;
			if (inAppPurchaseService != null)
		    	applyAdsVal = inAppPurchaseService.isAdsActive();
			
			applyAds(applyAdsVal);
		}
    }

    /**
     * Replaces the generator with a remote banner generator only when an "adKey" is configured;
     * otherwise the current one stays.
     */
    protected void initAdGeneratorService() {
    	String adKey = configurationService.get("adKey");
	    if (adKey != null)
	    	adGeneratorService = new AdMobAdGeneratorService(configurationService, this, adKey);		
    }
    
    /**
     * The blocking view is skipped while the bookshelf is in view or the app reports background.
     * The returned view replaces the stored one so removeAds can take it away later.
     */
    protected void addBlockingViewIfNeeded() {
    	if(mIsInBookshelf){
	    	if(LOG_ENABLE) System.out.println("ADS(addBlockingViewIfNeeded) - bookshelf in view no need to show ads blocking view.");
    	}
    	else {
			if ((adGeneratorService != null) && (configurationService != null)) {
				if (!isAppInBackGround())
					mBlockingAdsView = adGeneratorService.updateBlockingView(mRelativeLayout, this, mBlockingAdsView, configurationService);
			}
	    }
    }
    
    /**
     * Decision order: a "showBannerAds" value of "no" (any case) removes ads. An in-view bookshelf
     * does nothing. val true picks remote ads (message 14) when a network is active and no ad
     * failed, otherwise local ads (message 15). val false removes ads (message 5).
     */
    public void applyAds(boolean val) {

		String mode = configurationService.get("showBannerAds");
		if (mode != null && mode.compareToIgnoreCase("no") == 0) {
			if(LOG_ENABLE) System.out.println("ADS(handleAds) - removing Ads due to config (showBannerAds = no)");

			Message message = new Message();
			message.what = 5; // remove ads
			mHandler.sendMessage(message);
		}
		else if(mIsInBookshelf){
	    	if(LOG_ENABLE) System.out.println("ADS(applyAds) - bookshelf in view no ads will be shown.");
		}
    	else if(val){
    		ConnectivityManager cm = (ConnectivityManager)applicationService.getContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
    		if(cm.getActiveNetworkInfo() != null && !mFailedToGetAd){
    			if(LOG_ENABLE) System.out.println("ADS(applyAds) - call apply remote Ads");
	    		Message message = new Message();
				message.what = 14; // applyRemoteAds
				mHandler.sendMessage(message);
    		}
    		else{
    			if(LOG_ENABLE) System.out.println("ADS(applyAds) - call apply local Ads");
    			Message message = new Message();
				message.what = 15; // applyLocalAds
				mHandler.sendMessage(message);
    		}
    	}
    	else{
    		if(LOG_ENABLE) System.out.println("ADS(applyAds) - call remove ads.");
	    	Message message = new Message();
			message.what = 5; // remove ads
			mHandler.sendMessage(message);
    	}    	
    }
    
    /**
     * Local ads are removed before a banner is requested. A new generator is made when there is no
     * banner view yet. If no banner view comes back, the flag is reset and it falls back to local
     * ads.
     */
    protected void applyRemoteAds() {
    	if (isAppInBackGround())
    		return;
    	
    	if(mIsInBookshelf){
	    	if(LOG_ENABLE) System.out.println("ADS(applyRemoteAds) - bookshelf in view no ads will be shown.");
    	}
    	else {
	    	if(mIsLocalAdsActive){
		    	if(LOG_ENABLE) System.out.println("ADS(applyRemoteAds) - remove local ads.");
	    		removeAds();
	    	}
	    	
	    	if(mBannerView == null)
	    		initAdGeneratorService();
	    	
	    	if (!mIsRemoteAdsActive) {
	    		// Set before the request so a repeated call while the flag is true does not
	    		// request a second banner.
	    		mIsRemoteAdsActive = true;
	    		
	    		if(adGeneratorService != null)
	    			mBannerView = adGeneratorService.requestBannerAds(mRelativeLayout);
	    		
	    		if(mBannerView != null){    
	    			if(LOG_ENABLE) System.out.println("ADS(applyRemoteAds) - Start remote Ads.");
	    		}
	    		else{
	    			if(LOG_ENABLE) System.out.println("ADS(applyRemoteAds) - mBannerView is NULL.");
	    			mIsRemoteAdsActive = false;
	    			applyLocalAds();
	    		}
	    	}
    	}    	
    }
    
    /**
     * An active remote banner is removed first unless the last ad request failed. Local ads then
     * start once, replacing the generator.
     */
    protected void applyLocalAds() {
    	if (isAppInBackGround())
    		return;
    	
    	if (mIsRemoteAdsActive && !mFailedToGetAd)
    		removeAds();
    	
    	if(mIsInBookshelf){
	    	if(LOG_ENABLE) System.out.println("ADS(applyLocalAds) - bookshelf in view no ads will be shown.");
    	}
    	else if(!mIsLocalAdsActive){
			if(LOG_ENABLE) System.out.println("ADS(applyLocalAds) - Start local Ads.");
			mIsLocalAdsActive = true;
			adGeneratorService = new AdGeneratorService(this, mRelativeLayout, repositoryService, configurationService, appLauncherService, mHandler);
    	}    	
    }

	public static void initInAppBilling() {
		Message message = new Message();
		message.what = 9; // initInAppBilling
		mHandler.sendMessage(message);
	}

    /**
     * Listens for connectivity broadcasts; the flag stops a second registration on the same
     * activity.
     */
    private void registerReceivers() {
		if (!mRegisterReceiver) {
			registerReceiver(mConnReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
			mRegisterReceiver = true;
		}
	}

    /**
     * Posts message 6 so the purchase runs through the handler.
     */
    public void purchase() {
    	Message message = new Message();
    	message.what = 6; // purchase
    	mHandler.sendMessage(message);
    }

    /**
     * Creates the billing service only once, from the "store" string. "amazon" is tested first, so
     * a value containing both words picks that store.
     */
    protected void initAds() {
    	if (inAppPurchaseService == null) {
    		if (configurationService != null){
	    		String store = configurationService.get("store");
	        	if (store != null) {
	        		if(store.contains("amazon")){
	        			inAppPurchaseService = new AmazonInAppPurchaseService();
	        			inAppPurchaseService.init(this);
	        		}
	        		else if(store.contains("google")){
	        			inAppPurchaseService = new GoogleInAppPurchaseService();
	        			inAppPurchaseService.init(this);
	        		}
	        	}
    		}
    	}
    }
    
    /**
     * Returns the default locale's language code, for example "en".
     */
    public static String getCurrentLanguage() {
    	return Locale.getDefault().getLanguage();
    }
    
    /**
     * Delegates to the handler's static message box.
     */
    public static void showMessageBox(final String pTitle, final String pMessage) {
    	Cocos2dxHandler.showMessageBox(pTitle, pMessage);
	}
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	// Unregisters the connectivity receiver only if this instance registered it.
    	super.onDestroy();
    	mChartboostService.onDestroy();
    	if (mRegisterReceiver)
    		unregisterReceiver(mConnReceiver);
    }

    /**
     * When the interstitial service consumes the back press, nothing else happens. Otherwise state
     * 1 logs the second-back exit, tells native code the app will terminate, and kills the
     * process; any other state passes the back press to native code.
     */
    @Override
    public void onBackPressed() {

        if (analyticsService == null) {
            analyticsService = DI.getRootInjector().getInstance(AnalyticsService.class);
        }

        if (mChartboostService != null && mChartboostService.onBackPressed()) {

        }
        else {
            ActionUtilsWrapperJni actionUtilsWrapperJni = new ActionUtilsWrapperJni();
            if (m_iState == 1) {
            	if (analyticsService != null)
            	    analyticsService.logEventWithParam(AnalyticsService.FLURRY_EVENT_BACK_PRESSED,
	    		                                   AnalyticsService.FLURRY_PARAM_OPERATION_TYPE, 
	    		                                   AnalyticsService.FLURRY_EVENT_EXIT_ON_SECOND_BACK, false);
                actionUtilsWrapperJni.applicationWillTerminate();
                android.os.Process.killProcess(android.os.Process.myPid());
            } else{
                actionUtilsWrapperJni.onBackPressed();
            }
        }
    }
    
    /**
     * Reacts only to a real change in connectivity, then re-runs handleAds. A broadcast without
     * the extra counts as connected.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() { 
    	
        @Override 
        public void onReceive(Context context, Intent intent) { 
	        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false); 
	        if(mNoConnectivity != noConnectivity){
		        mNoConnectivity = noConnectivity; 
		        
		        handleAds();
	        }
        }
    };
    
    /**
     * Showing the bookshelf removes ads with message 5. Hiding it posts message 13, the same
     * message onResume sends after a connectivity change.
     */
    public static void bookshelfInView(boolean val){
    	if(LOG_ENABLE) System.out.println("ADS(bookshelfInView) - value " + val);
    	
    	mIsInBookshelf = val;
    	if(LOG_ENABLE) System.out.println("ADS(applyAds) - bookshelfInView " + val);
    	if(val){
    		Message message = new Message();
    		message.what = 5; // remove ads
    		mHandler.sendMessage(message);
    	}
    	else{
    		Message message = new Message();
    		message.what = 13;
    		mHandler.sendMessage(message);
    	}
    }
    
    /**
     * Analytics run when "enableAnalytics" is missing or "yes" (any case). At least one of the two
     * keys must be set before start is called.
     */
    protected void startAnalytics() {
    	
    	if (analyticsService == null) {
			analyticsService = DI.getRootInjector().getInstance(AnalyticsService.class);
		}
    	
    	String enableAnalytics = configurationService.get("enableAnalytics");
    	if (enableAnalytics == null || enableAnalytics.compareToIgnoreCase("yes") == 0){
    		analyticsService.setMainActivity(this);
			
			String googleKey = configurationService.get("googleAnalyticsKey");
			String flurryKey = configurationService.get("flurryKey");
			
			if (googleKey == null && flurryKey == null)
				System.out.println("No analytics key was found in configuration file.");
			else
				analyticsService.start(flurryKey, googleKey);
		}
    }
    
    /**
     * Looks up the service lazily before stopping it.
     */
    protected void stopAnalytics() {
    	if (analyticsService == null)
			analyticsService = DI.getRootInjector().getInstance(AnalyticsService.class);
		analyticsService.stop();
    }
    
    /**
     * Starts or stops analytics from the same "enableAnalytics" rule that startAnalytics checks
     * again.
     */
    public void initializeAnalyticsService() {
		
		String enableAnalytics = configurationService.get("enableAnalytics");
	    if (enableAnalytics == null || enableAnalytics.compareToIgnoreCase("yes") == 0){ 
	    	startAnalytics();
	    }
	    else
	    	stopAnalytics();
	}
    
    /**
     * With "showBannerAds" set to "yes", the scene is scaled to leave room for a banner; any other
     * value, or none, scales it to full screen.
     */
    private void scaleScene(){
		
		String mode = configurationService.get("showBannerAds");
		if (mode != null && mode.compareToIgnoreCase("yes") == 0){ 
	    	new ActionUtilsWrapperJni().scaleScene();
		}
		else{
	    	new ActionUtilsWrapperJni().scaleSceneToFullScreen();
		}
    }
    
    /**
     * After remote config arrives: refresh analytics, add the blocking view if the generator
     * already got a response, and rescale the scene. The interstitial delegate is rebuilt when
     * none exists or its key differs from the configured one (ignoring case).
     */
    public void remoteConfigDownloaded() {
    	initializeAnalyticsService();
    
    	if(AdGeneratorService.mGotResponce)
			addBlockingViewIfNeeded();
    	
    	String interstitialAdKey = configurationService.get("interstitialAdKey");
        if (interstitialAdKey != null && mInterstitialAdGeneratorService != null && 
        	((mInterstitialAdGeneratorService.mDelegate != null && 
        	!mInterstitialAdGeneratorService.mDelegate.mInterstitialAdKey.equalsIgnoreCase(interstitialAdKey)) ||
        	 mInterstitialAdGeneratorService.mDelegate == null))
        	initInterstitialAdGeneratorService();
    	
    	scaleScene();
	}
    
    /**
     * Replaces the interstitial delegate only when a key is configured; otherwise the current
     * delegate stays.
     */
    protected void initInterstitialAdGeneratorService() {
    	String interstitialAdKey = configurationService.get("interstitialAdKey");
        if (interstitialAdKey != null) {
        	mInterstitialAdGeneratorService.setDelegate( new AdMobInterstitialAdGeneratorService(this, interstitialAdKey));
        }
    }
	
    /**
     * Focusable in touch mode so it can take focus, which it passes straight on to the GL surface
     * view.
     */
    public class LinearLayoutDummy extends LinearLayout {

		public LinearLayoutDummy(Context context) {
			super(context);

			setFocusable(true);
			setFocusableInTouchMode(true);
		}

		@Override
		protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
			if(gainFocus){
			mGLSurfaceView.requestFocus();
			}
		}
	}
    
}
