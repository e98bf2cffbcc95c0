package com.privotec.mobile.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Singleton;
import com.privotec.mobile.services.di.DI;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * State is static so the static showRateDialog and ratingConditionsHaveBeenMetImpl can reach it.
 * setMainActivity must run before either, since they use the handler, context and configuration
 * set there.
 */
@Singleton
public class AppRaterService
{
	private static ConfigurationService mConfigurationService = null;
	private static String mAppPackageName = "";
	private static String mAppTitle;
	private static String mAppMessage;
	private static String mAppRateButton;
	private static String mAppLaterButton;
	private static boolean mRateAlways = false;
	private static double mDaysUntilPrompt = 3;  
	private static int mLaunchesUntilPrompt = 3;
	private static double mDaysBeforeReminding = 3;
	private static ApplicationService mApplicationService = null;
	private static Handler mMainThreadHandler = null;
	
	
	Activity mainActivity;
	
	public void setMainActivity(Activity mainActivity, Handler handler, ApplicationService appService, ConfigurationService configurationService)
	{
		this.mainActivity = mainActivity;
		mMainThreadHandler = handler;
		mApplicationService = appService;
		mConfigurationService = configurationService;
		
		app_launched(false);// counts this launch without showing the dialog
	}
	
	public void setRateAlways(boolean rateAlways)
	{
		mRateAlways = rateAlways;
	}
	
	public void setParams(String appLink, double daysUntilPrompt, int launchesUntilPrompt, double timeBeforeReminding)
	{
		mAppPackageName = appLink;
		// Passing -1 keeps the current value, which defaults to 3 days, 3 launches and 3 days.
		if (daysUntilPrompt != -1)
			mDaysUntilPrompt = daysUntilPrompt;
		if (launchesUntilPrompt != -1)
			mLaunchesUntilPrompt = launchesUntilPrompt;
		if (timeBeforeReminding != -1)
			mDaysBeforeReminding = timeBeforeReminding;
	}
	
	public void setTextParams(String message, String title, String rateButton, String laterButton)
	{
		mAppTitle = title;
		mAppMessage = message;
		mAppRateButton = rateButton;
		mAppLaterButton = laterButton;
	}
	
	public void start()
	{
		if (Cocos2dxActivity.LOG_ENABLE)
			System.out.println("In start of App Rater");
		app_launched(true);
	}
	
	final static public String APP_APPRATER_FILE_NAME = "apprater";  
	final static public String APPRATER_LAUNCH_COUNT = "launch_count";  
	final static public String APPRATER_DATE_FIRST_LAUNCH = "date_firstlaunch";  
	final static public String APPRATER_DATE_REMIND_ME_IN_A_WHILE = "remaind_me_date";  

	final static public String APPRATER_ALREADY_RATED_THIS_APP = "already_rated_this_app";  

	public void app_launched(boolean show) 
	{
		SharedPreferences prefs = mainActivity.getSharedPreferences(APP_APPRATER_FILE_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();

		// With readOnly false, the check also stages the incremented launch count and the
		// first-launch date. The commit below persists them whether or not the conditions were
		// met. Only a call that shows the dialog restarts the count, so the count at
		// setMainActivity doesn't use up the prompt that start() then shows.
		if (ratingConditionsHaveBeenMetImpl(prefs, editor, false) && show)//already updated launches
		{
			// Restart the launch count
			editor.putLong(APPRATER_LAUNCH_COUNT, 0);
			// Restart the timer for "remind me later"
			long current_date = System.currentTimeMillis();
			// When the dialog is shown, the launch count restarts at 0 and the remind date
			// becomes now. With the defaults, the next prompt therefore needs 3 more launches and
			// 3 more days.
			editor.putLong(APPRATER_DATE_REMIND_ME_IN_A_WHILE, current_date);
			// message id 4 asks the main thread to show the rate dialog
			Message message = new Message();
			message.what = 4;
			mMainThreadHandler.sendMessage(message);
		}
		editor.commit();
	}

	
	public boolean ratingConditionsHaveBeenMet() 
	{
		SharedPreferences prefs = mainActivity.getSharedPreferences(AppRaterService.APP_APPRATER_FILE_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		
		// The editor is created but never committed, so this check leaves stored values unchanged.
		return ratingConditionsHaveBeenMetImpl(prefs, editor, true /*do not update prefs*/);	
	}
	
	public static boolean ratingConditionsHaveBeenMetImpl(SharedPreferences prefs, SharedPreferences.Editor editor, boolean readOnly)
	{
		// Get the App launch count
		long launch_count = prefs.getLong(APPRATER_LAUNCH_COUNT, 0);
		// The count includes the current launch. A stored 2 becomes 3, which meets the default of
		// 3.
		++launch_count;
		// Increment the launch counter (only update if we are not reading the value only)
		if (!readOnly)
			editor.putLong(APPRATER_LAUNCH_COUNT, launch_count);
		
		// Is there a network connection?
		ConnectivityManager connectivityManager = (ConnectivityManager)mApplicationService.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network this returns before anything else, even when mRateAlways is
		// set. The launch count is still staged, but the first-launch date is not.
		if (connectivityManager.getActiveNetworkInfo() == null)
			return false;
		
		// mRateAlways bypasses the day, launch, already-rated and remind checks.
		if (mRateAlways)
		{
			return true;
		}	

		// Check when we first started the App
		long date_firstLaunch = prefs.getLong(APPRATER_DATE_FIRST_LAUNCH, 0);
		// If it is the first launch, save the date in shared preferences
		if (date_firstLaunch == 0) 
		{
			if (!readOnly)
				editor.putLong(APPRATER_DATE_FIRST_LAUNCH, System.currentTimeMillis());
			// The first launch only records the date. The earliest prompt comes mDaysUntilPrompt
			// days later: 3 days is 259,200,000 ms. The arithmetic is done in double, so 0.5 days
			// gives 43,200,000 ms.
			return false; 
		}
		// Wait at least n days before opening
		if (System.currentTimeMillis() < (date_firstLaunch + (mDaysUntilPrompt * 24 * 60 * 60 * 1000))) 
		{
			return false;
		}
		// Wait at least n launches
		if (launch_count < mLaunchesUntilPrompt) 
		{
			return false;
		}								

		// If they have rated the app already - don't popup either
		if (prefs.getBoolean(APPRATER_ALREADY_RATED_THIS_APP, false))
		{
			return false;
		}	
		
		// Wait at least n days after "remind me later" before opening again
		long date_remaind_me_date = prefs.getLong(APPRATER_DATE_REMIND_ME_IN_A_WHILE, 0);
		// A zero remind date means no prompt has yet reset it, so there is no extra wait.
		if (date_remaind_me_date == 0)
			return true;
		if (System.currentTimeMillis() < (date_remaind_me_date + (mDaysBeforeReminding * 24 * 60 * 60 * 1000))) 
		{
			return false;
		}
		
		return true;
	}
	
	public static void showRateDialog(final Context context, final AppLauncherService appLauncherService)
	{
		// Only a null package name suppresses the dialog. The field starts non-null.
		if (mAppPackageName != null)
		{
			final Dialog dialog = new Dialog(context);
			dialog.setTitle(mAppTitle);

			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);

			TextView tv = new TextView(context);
			tv.setText(mAppMessage);
			// TextView.setWidth takes pixels, not density-independent units.
			tv.setWidth(240);
			tv.setPadding(4, 0, 4, 10);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			ll.addView(tv);

			Button b = new Button(context);
			b.setText(mAppRateButton);
			b.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					SharedPreferences prefs = context.getSharedPreferences(APP_APPRATER_FILE_NAME, 0);
					SharedPreferences.Editor editor = prefs.edit();

					// Rate button pressed, we don't need to come in here anymore
					if (editor != null) 
					{
						// The rated flag is stored before any store is opened, and even when the
						// store is unrecognised or the gate refuses. After this the prompt never
						// returns unless mRateAlways is set.
						editor.putBoolean(APPRATER_ALREADY_RATED_THIS_APP, true);
						editor.commit();
					}

					String store = mConfigurationService.get("store");
					if (store != null)
					{						
						AnalyticsService analyticsService = DI.getRootInjector().getInstance(AnalyticsService.class);
						String appUrl = null;
						String storeFlurry = null;
						
						if (store.equals("google")) 
						{
							appUrl = "https://play.google.com/store/apps/details?id="+mAppPackageName;
							storeFlurry = AnalyticsService.FLURRY_EVENT_APP_RATER_GOOGLE;
						}
						else if (store.equals("amazon"))
						{
							appUrl = "http://www.amazon.com/gp/mas/dl/android?p="+mAppPackageName;
							storeFlurry = AnalyticsService.FLURRY_EVENT_APP_RATER_AMAZON;
						}
						
						// The store is opened and the event logged only for "google" or "amazon"
						// when the gate returns true. Otherwise the dialog just closes.
						if (appUrl != null && storeFlurry != null && new ActionUtilsWrapperJni().displayGateBeforeRateUs(appUrl)) 
						{
							appLauncherService.OpenAppImpl(" ", appUrl);
							analyticsService.logEventWithParam(storeFlurry, AnalyticsService.FLURRY_PARAM_APP_NAME, mAppPackageName, false);
						}
					}
					
					dialog.dismiss();
				}
			});        
			ll.addView(b);

			b = new Button(context);
			b.setText(mAppLaterButton);
			b.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					// The later button only dismisses. The remind date was already set when the
					// conditions were met, and it controls the next prompt.
					dialog.dismiss();
				}
			});        
			ll.addView(b);

			dialog.setContentView(ll);        
			dialog.show();        
			
		}
	}	
}
