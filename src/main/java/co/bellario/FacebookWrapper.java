package co.bellario;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import co.bellario.facebookactions.SnoozedAction;
import co.bellario.model.Alarm;
import co.bellario.model.CheckIn;
import co.bellario.model.Goal;
import co.bellario.model.Time;
import co.bellario.views.AMPMUtil;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("deprecation")
public class FacebookWrapper {

	private static final List<String> READ_PERMISSIONS = Arrays.asList("email");
	private static final List<String> PERMISSIONS = Arrays.asList("publish_stream");
	private static final String PREF_DATAADDED="fbdataadded";
	private static final String PREF_DATAADDER="dataadderserver";
	static final String TAG = FacebookWrapper.class.getCanonicalName();
	private static final int REAUTH_ACTIVITY_CODE = 100;
	
	
	
	/**
	 * Logs into facebook and requests some details which are then sent to the server if they havent already 
	 * @param activity
	 */
	@SuppressWarnings("deprecation")
	static final void facebookConnect(final Activity activity){
		Session session=Session.openActiveSessionFromCache(activity);
		
		if (session!=null&&(!session.isOpened()||session.getExpirationDate().getTime()<=System.currentTimeMillis()))
			session=null;
		if (session==null){
			Session.openActiveSession(activity, true, READ_PERMISSIONS, new Session.StatusCallback() {
				
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					Log.d(TAG,"session state "+session.getState().name() +" , state "+state.name());
					if (state.isOpened()){
						Session s=Session.openActiveSessionFromCache(activity);
						if (s.isOpened()){
							List<String> permissions=s.getPermissions();
							for(String p:permissions)
								Log.d(TAG,"have permission: "+p);					
							if (!permissions.containsAll(PERMISSIONS)){
								Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, PERMISSIONS).setRequestCode(REAUTH_ACTIVITY_CODE);
								s.requestNewPublishPermissions(newPermissionsRequest);
							}
							
							sendUserDetails(activity,s);
						}					
					}					
				}
			});
		} else {
			Log.d(TAG,"We seem to have a workable session already");
			if(!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean( PREF_DATAADDED, false))
				sendUserDetails(activity, session);
		}		
	}
	
	/**
	 * Requests the user details and, if an email is available, sends them off to the server to insert into the database
	 * @param context
	 * @param session
	 */
	static final void sendUserDetails(final Context context,Session session){
		if (session==null)
			throw new IllegalStateException();		
		Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
			
			@Override
			public void onCompleted(final GraphUser user, Response response) {
				Log.d(TAG, "response: "+response.toString());
				if (user!=null){
					new AsyncTask<Void, Void, Void>() {
						protected Void doInBackground(Void ... params) {
							String email=(String) user.getProperty("email");
							if (email!=null){
								String server=PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_DATAADDER, "http://203.0.113.10");
								HttpUtils.doHttpGet(server+"/dataadder/fb-adder.php?prCodeAuth=YOUR_AUTH_CODE&fname="+URLEncoder.encode(user.getFirstName())+"&lname="+URLEncoder.encode(user.getLastName())+"&email="+URLEncoder.encode(email));
								PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_DATAADDED, true).commit();
							}
							return null;
						};
					}.execute();
				}			
			}
		});
		
	}
	
	
	/**
	 * Disconnect from facebook and mark that we need to send details in future
	 * @param context
	 */
	static final void facebookDisconnect(Context context){
		Session session=Session.getActiveSession();
		if (session!=null){
			session.closeAndClearTokenInformation();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_DATAADDED, false).commit();
		}		
	}
	

	/**
	 * Posts a message on the users wall synchronously, so it can be used from background code without an activity.
	 * 
	 * @param context
	 * @param message The message to post
	 */
	private final static void postOnWallBackground(Context context,String message) {
		SnoozedAction action = GraphObject.Factory.create(SnoozedAction.class);
		action.setMessage(message);
		Session session=Session.openActiveSessionFromCache(context);
		Log.d(TAG,"cached session: "+session);
		Request request=new Request(session,"me/feed",null,HttpMethod.POST);
		request.setGraphObject(action);
		
		Response res=request.executeAndWait();
		Log.d(TAG, "response: "+res.toString());
		if (res.getError()!=null){
			Log.d(TAG,"error: "+res.getError().getErrorMessage());
		}
		
	}
	
	/**
	 * Post a message on the users wall
	 * 
	 * @param activity Used to create reauthentication dialog if needed
	 * @param message The message to post
	 */
	private final static void postOnWall(final Activity activity,String message){
		if (activity==null||message==null)
			throw new IllegalArgumentException();
		Log.d(TAG, "posting to wall: "+message);
		
		final SnoozedAction action = GraphObject.Factory.create(SnoozedAction.class);
		action.setMessage(message);
		
		Session.openActiveSession(activity,false, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (exception != null){
					exception.printStackTrace();
				}
				Log.d(TAG,"session state:" + session.getState().name());				
				if(state==SessionState.OPENED){				
					Request request=new Request(session,"me/feed",null,HttpMethod.POST);
					request.setGraphObject(action);	
					request.setCallback(new Request.Callback(){
						public void onCompleted(Response response) {
							Log.d(TAG, "response: "+response.toString());
							FacebookRequestError error=response.getError();
							if (error!=null){
								Log.d(TAG, "error: "+error.getErrorMessage());
								Toast.makeText(activity, "Error posting to wall: "+error.getErrorMessage(), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity, "Betterme posted to your wall", Toast.LENGTH_SHORT).show();
							}
							
						};
					});
					request.executeAsync();	
				}				
			}
		});
		
	} 
	
	/**
	 * Set a message to be posted on the wall with content regarding the snoozed alarm.
	 * 
	 * @param activity
	 * @param twentyFourHour
	 * @param alarm
	 */
	static final void postSnoozeOnWall(Activity activity,boolean twentyFourHour,Alarm alarm){
		Time time=alarm.getTime();
		String message = String.format(
				"I am weak willed. I set an Alarm for %s but instead I have decided to snooze ( this is an automated message from BetterMe: www.app-site.example )", 
				AMPMUtil.timeString(twentyFourHour, false, time.getHours(), time.getMinutes()));
		
		postOnWall(activity, message);
	}
	
	/**
	 * Post a message on the users wall about a checkin that expired without them arriving
	 * 
	 * @param context
	 * @param checkIn
	 * @param twentyFourHour
	 */
	static final void postMissedCheckinOnWall(Context context,CheckIn checkIn,boolean twentyFourHour){
		String message=String.format("I'm weak willed. Though I scheduled %s at %s, I decided to skip it or just be late ( this is an automated message from BetterMe: www.app-site.example )", 
				checkIn.getTitle(), 
				AMPMUtil.timeString(twentyFourHour, false, checkIn.getTime().getHours(), checkIn.getTime().getMinutes()));
		
		postOnWallBackground(context, message);
	}
	
	
	
	/**
	 * Set a message to be posted to the users wall regarding their current goal
	 * 
	 * @param activity
	 * @param goal
	 */
	static final void postGoalCreatedOnWall(Activity activity,Goal goal){
		String message=String.format("I will %s by %s. Help me achieve my goals by holding me accountable ( this is an automated message from BetterMe: www.app-site.example )", 
				goal.getTitle(), 
				DateFormat.getMediumDateFormat(activity).format(goal.getDate().getCal().getTime()));
		
		postOnWall(activity, message);		
	}
	/**
	 * Set a message to be posted on the users facebook wall on reaching the halfway point of achieving a goal
	 * 
	 * @param context
	 * @param goal
	 */
	static final void postGoalMidwayOnWall(Context context,Goal goal){
		//post goal midway point
		String message = String.format("I'm half way to my goal: %s , ask me how it’s coming along! ( this is an automated message from BetterMe: www.app-site.example )", goal.getTitle());
		
		postOnWallBackground(context, message);
	}
	
	
	/**
	 * Set a message to be posted on the users facebook wall when they succeeded at their goal
	 * @param activity
	 * @param goal
	 */
	static final void postGoalSuccessOnWall(Activity activity,Goal goal){
		//post goal success
		String message = String.format("I succeeded at accomplishing my goal %s! (this is an automated message from BetterMe: www.app-site.example )", goal.getTitle());
		postOnWall(activity, message);	
	}
	/**
	 * Set a message to be posted on the users facebook wall when they failed to achieve their goal
	 * @param activity
	 * @param goal
	 */
	static final void postGoalFailureOnWall(Activity activity,Goal goal){
		//post goal failure
		String message = String.format(" I failed at accomplishing my goal %s ( this is an automated message from BetterMe: www.app-site.example )", goal.getTitle());
		postOnWall(activity, message);
	}
	
}
