package com.miriro.whtk.notification;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.miriro.whtk.R;
import com.miriro.whtk.ui.ActivityDialog;
import com.miriro.whtk.ui.WHTKBaseActivity;
import com.miriro.whtk.util.Preference;

import java.util.List;

/**
 * Stores the caregiver event type and, when the app is on screen, opens ActivityDialog over the
 * current activity.
 */
public class CaregiverNotificationManager
{
	private Context context;
	private boolean foreground;
	private String activity,eType;
	
	CaregiverNotificationManager(Context contex)
	{
		this.context = contex;
	}
	
	public void checkApplicationStatus(Context con, String key)
	{
		context = con;
		eType = key;
		
		Preference mPreference = new Preference(context);
		// The key is saved under pref_userType before the foreground check, so it is stored even
		// when no dialog opens.
		mPreference.savePreferences(context.getResources().getString(R.string.pref_userType), key);
		
		foreground = this.foreground(context);
		
		
			if (foreground && !WHTKBaseActivity.activitylist.isEmpty())
			{
				// Treats the last entry of WHTKBaseActivity.activitylist as the visible activity;
				// with none alive (e.g. a restored ActivityDialog alone in front) no dialog opens.
				Intent intent = 
						new Intent(WHTKBaseActivity.activitylist.get(WHTKBaseActivity.activitylist.size() - 1), ActivityDialog.class);
				WHTKBaseActivity.activitylist.get(WHTKBaseActivity.activitylist.size() - 1).startActivity(intent);
			}
	}
	
	/**** Returns true if application is in Foreground state ***/
	public boolean foreground(Context mContext)
    {
        // Starts false, so an empty task list (no screen of the app alive) is not foreground.
        boolean isForeground = false;
        
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // Since Android 5.0 the list holds only the app's own tasks, in the background too, so
        // the importance of the app's process tells whether its screen is in front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                // Also records the top activity's short class name in the activity field.
                activity = tasks.get(0).topActivity.getShortClassName();
                if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
                	isForeground = false;
                }else
                	isForeground = process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
            
            return isForeground;
    }
}
