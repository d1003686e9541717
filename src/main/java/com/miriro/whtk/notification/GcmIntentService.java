/*
 * Turns incoming GCM data pushes into status-bar notifications for appointments, to-dos,
 * hand-offs, chat messages and caregiver events. onHandleIntent keeps only real data messages,
 * waits, then passes the intent to createNotfication, which reads the extras, sets type flags and
 * calls one generate method. Each generate method builds an intent for the matching screen, puts
 * it on a back stack built from HomeActivity's parent chain, and posts it. Appointment and
 * hand-off pushes also refresh the visible HomeActivity fragment through performRefreshChanges
 * when the app is in front. The context field must be set at the top of onHandleIntent before any
 * helper reads it.
 */
package com.miriro.whtk.notification;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.miriro.whtk.R;
import com.miriro.whtk.fragment.AppointmentFragment;
import com.miriro.whtk.fragment.HandsOffFragment;
import com.miriro.whtk.fragment.TODOFragment;
import com.miriro.whtk.ui.AddToDoEditDeleteActivity;
import com.miriro.whtk.ui.AppointmentEditDeleteItemActivity;
import com.miriro.whtk.ui.ChatIndividualWindow;
import com.miriro.whtk.ui.HandOffIncomingDetailActivity;
import com.miriro.whtk.ui.HandOffOutgoingDetailActivity;
import com.miriro.whtk.ui.HomeActivity;
import com.miriro.whtk.ui.SettingActivity;
import com.miriro.whtk.ui.WHTKBaseActivity;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.ReadBadgeCountManager;

import java.util.List;

public class GcmIntentService extends IntentService
{
	/**
	 * Fixed id used only by sendNotification, so each of its notifications replaces the previous
	 * one; the other builders derive their ids from the payload.
	 */
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Assigned only in sendNotification; the generate methods use their own local managers.
	 */
	private NotificationManager mNotificationManager;
	/**
	 * Points at this service once onHandleIntent starts; the helper tasks and generate methods
	 * read it, so it has to be set before createNotfication runs.
	 */
	Context context;
	public static final String TAG = "GCM Demo";

	/**
	 * The name is handed to IntentService, which handles queued intents one at a time on a single
	 * worker thread.
	 */
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Set first because getLocalNotificationTask and getReadBadgeCountTask, called early in
		// createNotfication, build their helpers from this field.
		this.context = this;
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// GCM classifies the intent as a send error, a deleted-messages notice or an ordinary
		// message; only the last one leads to a notification.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) 
		{
			// Send errors and deleted-message notices fall through to the wakeful release without
			// any other action.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
			{
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) 
			{
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) 
			{
                // Five sleeps of 5000 ms delay each data push by about 25 seconds. Because the
                // worker thread is shared, any intents queued behind this one wait as well. An
                // interrupt only cuts the current sleep short; the loop still runs all five
                // rounds.
                for (int i = 0; i < 5; i++) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
                createNotfication(intent);
            }
        }
		// Reached after every handled branch, including empty extras and ignored message types, so
		// the hold taken when the broadcast started this service is released.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
	
	/**
	 * Generic builder whose tap target is AppointmentEditDeleteItemActivity with no extras;
	 * nothing shown here calls it.
	 */
	private void sendNotification(String msg)
	{
		mNotificationManager = (NotificationManager)
			this.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, AppointmentEditDeleteItemActivity.class), 0);

		NotificationCompat.Builder mBuilder =
			new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.nav_icon)
						.setContentTitle("GCM Notification")
						.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(msg))
						.setContentText(msg);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
	
	/**
	 * Decides the kind of notification in a fixed order: a reminder type wins, then a delete type,
	 * then the entity key present (appointment, to-do, hand-off), then a chat type, then
	 * caregiver. For example, notiffType "reminder" with iAppointmentID goes to
	 * generateAppointmentNotification. A reminder or delete push without an entity key posts
	 * nothing.
	 */
	private void createNotfication(Intent intent)
	{
		boolean _isDelete =false;
		boolean _Appointment =false;
		boolean _isTODO =false;
		boolean _isHandOff =false;
		boolean _reminder = false;
		boolean _isMessage =false;
		boolean _isCaregiver =false;
		// Both background tasks start for every data push, before the payload is even parsed, and
		// regardless of its type.
		getLocalNotificationTask();
		getReadBadgeCountTask();
		Bundle extra = intent.getExtras();
		Log.e("####", "");
		String message = extra.getString("message");
		// Empty by default, so the equalsIgnoreCase checks below can run without a null check when
		// neither type key is sent.
		String notificationType = "";
		// notiffType takes precedence over type. If neither is present, notificationType stays "" and no type
		// flag is set.
		if(extra.containsKey("notiffType"))
		notificationType =extra.getString("notiffType");
		else if(extra.containsKey("type"))
		notificationType =extra.getString("type");
		
		// "A", "web" and "ios" all mark a chat message. The match ignores case, so "Web" counts as
		// well.
		if(notificationType.equalsIgnoreCase("A") || notificationType.equalsIgnoreCase("web") || notificationType.equalsIgnoreCase("ios"))//Type : ios or web or A for Message
		{
			_isMessage =true;
		}
		
		if(notificationType.equalsIgnoreCase("delete"))//Type : delete
		{
			_isDelete =true;
		}
		// Only one of these values can match, because notificationType holds a single string.
		if(notificationType.equalsIgnoreCase("caregiver"))//TYPE : caregiver
		{
			_isCaregiver =true;
		}else if(notificationType.equalsIgnoreCase("reminder"))//TYPE : reminder
		{
			_reminder =true;
		}
		
		// Key presence, not the type string, picks the entity. If several keys are present,
		// iAppointmentID beats iTodoID, which beats handoff_id.
		if(extra.containsKey("iAppointmentID"))//APPOINTMENT
		{
			_Appointment =true;
		}else if(extra.containsKey("iTodoID"))//TODO
		{
			_isTODO=true;
		}else if(extra.containsKey("handoff_id"))//HANDOFF
		{
			_isHandOff =true;
		}
		
		if(_reminder)
		{
			
			if(_Appointment)
			{
				String tpe = extra.getString("notiffType");
				message = extra.getString("message");
				String notiffid = extra.getString("iAppointmentID");
				String is_main =extra.getString("is_main");
				// A reminder uses the same builder and target screen as a plain appointment push;
				// only the message text differs.
				this.generateAppointmentNotification(context, message, notiffid,is_main);
				
			}else if(_isTODO)
			{
				String tpe = extra.getString("notiffType");
				message = extra.getString("message");
				String todo_id = extra.getString("iTodoID");
				String is_main =extra.getString("is_main");
				String caregiver_ID =extra.getString("iUserID");
				this.generateTODONotification(context, message, todo_id,is_main);
				
			}else if(_isHandOff)
			{
				String tpe = extra.getString("notiffType");
				message = extra.getString("message");
				String id = extra.getString("handoff_id");
				String detail_view = extra.getString("detail_view");
				// When notiffType is present, it supplied notificationType above, which leaves the
				// "type" extra free to carry the hand-off's own type for the detail screen.
				String handoff_type = extra.getString("type");
				// An empty delete_type lets generateHANDOFF_Notification choose the sender or
				// recipient screen from detail_view.
				this.generateHANDOFF_Notification(context, message, id,detail_view,handoff_type,"");
			}
		}
		else if(_isDelete)
		{
			
			if(_Appointment)
			{
				String tpe = extra.getString("notiffType");
				message = extra.getString("message");
				String notiffid = extra.getString("iAppointmentID");
				String is_main =extra.getString("is_main");
				this.generateAppointmentNotification(context, message, notiffid,is_main);
				
			}else if(_isTODO)
			{
				String tpe = extra.getString("notiffType");
				message = extra.getString("message");
				String todo_id = extra.getString("iTodoID");
				String is_main =extra.getString("is_main");
				String caregiver_ID =extra.getString("iUserID");
				this.generateTODONotification(context, message, todo_id,is_main);
				
			}else if(_isHandOff)
			{
				String tpe = extra.getString("notiffType");
				message = extra.getString("message");
				String id = extra.getString("handoff_id");
				String detail_view = extra.getString("detail_view");
				String handoff_type = extra.getString("type");
				// The "isDelete" marker makes the hand-off notification open HomeActivity instead
				// of a detail screen, because the hand-off no longer exists.
				this.generateHANDOFF_Notification(context, message, id,detail_view,handoff_type,"isDelete");
			}
			
		}
		else if(_Appointment)
		{
			String tpe = extra.getString("notiffType");
			message = extra.getString("message");
			String notiffid = extra.getString("iAppointmentID");
			String is_main =extra.getString("is_main");
				this.generateAppointmentNotification(context, message, notiffid,is_main);
		}else if(_isTODO)
		{
			String tpe = extra.getString("notiffType");
			message = extra.getString("message");
			String todo_id = extra.getString("iTodoID");
			String is_main =extra.getString("is_main");
			String caregiver_ID =extra.getString("iUserID");
				this.generateTODONotification(context, message, todo_id,is_main);
		}else if(_isHandOff)
		{
			String tpe = extra.getString("notiffType");
			message = extra.getString("message");
			String id = extra.getString("handoff_id");
			String detail_view = extra.getString("detail_view");
			String handoff_type = extra.getString("type");
				this.generateHANDOFF_Notification(context, message, id,detail_view,handoff_type,"");
		}else if(_isMessage)
		{
			message = extra.getString("message");
			String channel_NAME = extra.getString("cid");
			String caregiverID = extra.getString("iReceiverID"); //Receiver:
			String senderID = extra.getString("iSenderID"); //Sender
			String _StrChannelName = extra.getString("CaregiverName");
			
			String _StrChatType;
			// A comma in the receiver list means several recipients. For example, "12,15" gives
			// "group" and "12" gives "single".
			if(caregiverID.contains(","))
				_StrChatType="group";
			else
				_StrChatType="single";
			
			Preference mPreference = new Preference(context);
			String userID = mPreference.getStringValue(getString(R.string.pref_userId));
			// The comparison ignores case and drops pushes whose sender is the logged-in user, so
			// nobody is notified of their own chat message.
			if(!userID.equalsIgnoreCase(senderID))
			this.generateChat_Notification(context, message, channel_NAME,caregiverID,senderID,_StrChatType,_StrChannelName);
		}else if(_isCaregiver)
		{
			message = extra.getString("message");
			String eType = extra.getString("eType");
			String iUserID = extra.getString("iUserID");
			// Unlike the other types, this path may post nothing and instead hand over to the
			// in-app dialog when the app is in front.
			this.generateCaregiver_Notification(context, message,eType,iUserID);
		}
	}
	
	/**
	 * this method will generate the notification for the Appointment
	 * @param context
	 * @param message
	 * @param Rid
	 * @param is_main
	 */
	private void generateAppointmentNotification(Context context, String message,String Rid,String is_main)
	{
		// Runs before the notification is built, so an open appointment or hand-off list reloads
		// even though the user has not tapped anything.
		this.performRefreshChanges();
		int icon = R.drawable.notif_ic_launcher;
		
		long when = System.currentTimeMillis();
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		String Name = context.getString(R.string.app_name);
		
		Intent resultIntent = new Intent(this, AppointmentEditDeleteItemActivity.class);
		resultIntent.putExtra("appt_id", Rid);
		resultIntent.putExtra("is_main", is_main);
		// The target screen receives the appointment id, the is_main flag, and a marker that it
		// was opened from a notification.
		resultIntent.putExtra("fromNotification", true);
		
		
		int color = getResources().getColor(R.color.black);
		
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
								.setSmallIcon(icon)
								.setContentTitle(getResources().getString(R.string.app_name))
								.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setColor(color)
				.setAutoCancel(true);
		
		
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// The back stack comes from HomeActivity's parent chain, with the detail intent pushed on
		// top, so pressing back from the detail screen goes to that chain rather than leaving the
		// app.
		stackBuilder.addParentStack(HomeActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(Integer.parseInt(Rid), PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		
		NotificationManager mNotifyMgr =
				(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.notify(Integer.parseInt(Rid) , mBuilder.build());
	}
	
	
	/**
	 * Refreshes the visible list of the home screen when the app is in the foreground
	 */
	private void performRefreshChanges()
	{
		boolean isForeGround = this.foreground(context);
		 if(isForeGround && !WHTKBaseActivity.activitylist.isEmpty())
		  {
		  Activity homeStaticObj = new Activity();
		  homeStaticObj = WHTKBaseActivity.activitylist.get(WHTKBaseActivity.activitylist.size()-1);
		  if(homeStaticObj!=null && homeStaticObj instanceof HomeActivity)
		  {
			  Fragment  fragemntObj = ((HomeActivity)homeStaticObj).getCurrentSelectedFragement();
			  if(fragemntObj!=null)
			  {
				  if(fragemntObj instanceof AppointmentFragment)
				  {
					  AppointmentFragment frag = (AppointmentFragment)((HomeActivity)homeStaticObj).getCurrentSelectedFragement();
					  // The pull-down flag is set before the reload call, which presumably lets
					  // the fragment treat this refresh like a user pull-down.
					  frag.isPullDownRefreshOn=true;
					  frag.refreshListOnNotification();
				  }else if(fragemntObj instanceof HandsOffFragment)
				  {
					  HandsOffFragment handsOffFraxgment =(HandsOffFragment)((HomeActivity)homeStaticObj).getCurrentSelectedFragement();
					  handsOffFraxgment.isPullDownRefreshOn=true;
					  handsOffFraxgment.refreshHANDOFFList();
					  
				  }else if(fragemntObj instanceof TODOFragment)
				  {
				  }
			  }
			
		   }
		  }
	}
	
	/**
	 * this method will generate the notification for the TODO
	 * @param context
	 * @param message
	 * @param Rid
	 * @param is_main
	 */
	private void generateTODONotification(Context context, String message,String Rid,String is_main)
	{
		int icon = R.drawable.notif_ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		String Name = context.getString(R.string.app_name);
		
		Intent resultIntent = new Intent(this, AddToDoEditDeleteActivity.class);
		resultIntent.putExtra("todo_id", Rid);
		resultIntent.putExtra("is_main", is_main);
		resultIntent.putExtra("fromNotification", true);
		
		
		int color = getResources().getColor(R.color.black);
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
								.setSmallIcon(icon)
								.setContentTitle(getResources().getString(R.string.app_name))
								.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setColor(color)
				.setAutoCancel(true);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(HomeActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(Integer.parseInt(Rid), PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		
		NotificationManager mNotifyMgr =
				(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.notify(Integer.parseInt(Rid) , mBuilder.build());
	}
	
	/**
	 * this method will generate the notification for the Hands Off
	 * @param context
	 * @param message
	 * @param Rid
	 * @param detail_view
	 * @param handoff_type
	 * @param delete_type
	 */
	private void generateHANDOFF_Notification(Context context, String message,String Rid,String detail_view,String handoff_type,String delete_type)
	{
		this.performRefreshChanges();
		int icon = R.drawable.notif_ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		String Name = context.getString(R.string.app_name);
		
		// One of three targets is picked below. The delete marker is checked before detail_view,
		// so a deleted hand-off always opens HomeActivity.
		Intent resultIntent=null;
		
		/*Handsoff_Delete notification*/
		if(delete_type.equalsIgnoreCase("isDelete"))
		{
			resultIntent = new Intent(this, HomeActivity.class);
			// CLEAR_TOP brings back a running HomeActivity by removing the screens above it, and
			// NO_ANIMATION skips the transition.
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} 
		/*Hands off Sender End*/
		else if (detail_view.equalsIgnoreCase("sender"))
		{
			resultIntent = new Intent(context,HandOffOutgoingDetailActivity.class);
			resultIntent.putExtra("handoff_id", Rid);
			resultIntent.putExtra("detail_view", detail_view);
			resultIntent.putExtra("handoff_type", handoff_type);
			resultIntent.putExtra("fromNotification", true);
		/*Hands off Receiver end*/
		}else if (detail_view.equalsIgnoreCase("recepient"))
		{
			resultIntent = new Intent(context,HandOffIncomingDetailActivity.class);
			resultIntent.putExtra("handoff_id", Rid);
			resultIntent.putExtra("detail_view", detail_view);
			resultIntent.putExtra("handoff_type", handoff_type);
			resultIntent.putExtra("fromNotification", true);
		}
		
		int color = getResources().getColor(R.color.black);
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
								.setSmallIcon(icon)
								.setContentTitle(getResources().getString(R.string.app_name))
								.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setColor(color)
				.setAutoCancel(true);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(HomeActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(Integer.parseInt(Rid), PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		
		NotificationManager mNotifyMgr =
				(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.notify(Integer.parseInt(Rid) , mBuilder.build());
	}
	
	
	/**
	 * Chat pushes are keyed by the sender's numeric id. For example, two messages from sender 42
	 * collapse into notification 42, which shows the newer text.
	 */
	private void generateChat_Notification(Context context, String message,String channel_NAME,String caregiverID,String senderID,String _StrChatType,String _StrChannelName)
	{
		int icon = R.drawable.notif_ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		String Name = context.getString(R.string.app_name);
		
		Intent resultIntent = new Intent(this, ChatIndividualWindow.class);
		resultIntent.putExtra("CaregiverName", _StrChannelName); //CaregiverName
		resultIntent.putExtra("CaregiverID", caregiverID); 
		resultIntent.putExtra("ChannelName", channel_NAME);
		resultIntent.putExtra("ChatType",_StrChatType );
		resultIntent.putExtra("SenderID", senderID);
		// Two extras mark the launch source: a string "true" under "Notification" and a boolean
		// under "fromNotification".
		resultIntent.putExtra("Notification","true");
		resultIntent.putExtra("fromNotification", true);
		
		int color = getResources().getColor(R.color.black);
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
								.setSmallIcon(icon)
								.setContentTitle(getResources().getString(R.string.app_name))
								.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setColor(color)
				.setAutoCancel(true);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(HomeActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(Integer.parseInt(senderID), PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		
		NotificationManager mNotifyMgr =
				(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.notify(Integer.parseInt(senderID) , mBuilder.build());
	}
	
	/**
	 * this method will check if application is in the foreground
	 * if no it will post a notification that opens the Settings screen
	 * in both cases it hands over to CaregiverNotificationManager,
	 * which opens the Pop Up window when the app is in the foreground
	 * @param context
	 * @param message
	 * @param eType
	 * @param iUserID
	 */
	private void generateCaregiver_Notification(Context context, String message,String eType, String iUserID)
	{
		
		// Reads this.context rather than the parameter; both refer to this service here.
		boolean foreground = this.foreground(this.context);
		// A notification is posted only in the background; in the foreground the dialog opened
		// below takes its place.
		if(!foreground)
		{
			int icon = R.drawable.notif_ic_launcher;
			long when = System.currentTimeMillis();
			NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			String Name = context.getString(R.string.app_name);
			
			Intent resultIntent = new Intent(this, SettingActivity.class);
			resultIntent.putExtra("eType", eType);
			resultIntent.putExtra("iUserID", iUserID);
			resultIntent.putExtra("fromNotification", true);
			
			int color = getResources().getColor(R.color.black);
			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(this)
									.setSmallIcon(icon)
									.setContentTitle(getResources().getString(R.string.app_name))
									.setContentText(message)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
					.setColor(color)
					.setAutoCancel(true);
			
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(HomeActivity.class);
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent =
					stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			
			NotificationManager mNotifyMgr =
					(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotifyMgr.notify(0 , mBuilder.build());
		}
		
		// Runs whether or not a notification was posted. checkApplicationStatus swaps in the
		// context passed here, saves eType under the pref_userType preference, and opens
		// ActivityDialog from the last tracked activity only when the app is in front.
		CaregiverNotificationManager caregiverNotificationManager = new CaregiverNotificationManager(getApplicationContext());
		caregiverNotificationManager.checkApplicationStatus(context,eType);
	}
	
	private void getLocalNotificationTask()
	{
		LocalNotificationManagement localNotificationManagement = new LocalNotificationManagement(context);
		// A new helper is built for every push, and the fetch starts from this service's context.
		localNotificationManagement.fetchLocalNotificationTask();
	}
	
	private void getReadBadgeCountTask()
	{
		ReadBadgeCountManager readBadgeCountManager = new ReadBadgeCountManager(context);
		// Started for every data push, before the payload is parsed, using a fresh manager each
		// time.
		readBadgeCountManager.getUnreadCountTask();
	}
	
	/**** Returns true if application is in Foreground state ***/
		public boolean foreground(Context mContext)
	    {
	        // Starts false, so an empty task list (no screen of the app alive) is not foreground.
	        // Only the top task is checked.
	        boolean isForeground = false;
	        
	        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	        // Since Android 5.0 the list holds only the app's own tasks, in the background too, so
	        // the importance of the app's process tells whether its screen is in front.
	        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
	        // Fills process with this app's own importance, which the comparison below reads.
	        ActivityManager.getMyMemoryState(process);
	            if (!tasks.isEmpty()) {
	                ComponentName topActivity = tasks.get(0).topActivity;
	                // The app counts as in front only when the top task's activity belongs to this
	                // package and the process importance is IMPORTANCE_FOREGROUND.
	                if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
	                	isForeground = false;
	                }else
	                	isForeground = process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	            }
	            
	            return isForeground;
	    }
}
