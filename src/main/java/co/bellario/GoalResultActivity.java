/*
 * Asks whether a goal succeeded or failed. It loads the goal named by the "goalid" extra and shows
 * its title. Each of its two buttons optionally posts the matching Facebook message, cancels the
 * notification passed as "notificationid" and closes the screen.
 */
package co.bellario;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.bellario.model.Goal;

public class GoalResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goalresultactivity);		
		final Goal goal=Goal.getGoal(getDatabase(), getIntent().getLongExtra("goalid", -1));
		final int notificationId=getIntent().getIntExtra("notificationid", -1);
		final NotificationManager nm=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
        TextView title=(TextView)findViewById(R.id.goalresultactivity_title);
        title.setText(goal.getTitle());
        
        Button succeeded=(Button)findViewById(R.id.goalresultactivity_succeeded);
        succeeded.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (getPrefs().postOnFacebook()){
					// The post is started on an AsyncTask so the click handler returns at once,
					// and the activity finishes without waiting for the post.
					new AsyncTask<Void, Void, Void>(){
						protected Void doInBackground(Void ... params) {
							FacebookWrapper.postGoalSuccessOnWall(GoalResultActivity.this, goal);
							return null;
						};
					}.execute();
				}
				// Without a "notificationid" extra this cancels notification id -1.
				nm.cancel(notificationId);
				finish();
			}
		});
        Button failed=(Button)findViewById(R.id.goalresultactivity_failed);
        failed.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (getPrefs().postOnFacebook()){
					new AsyncTask<Void, Void, Void>(){
						protected Void doInBackground(Void ... params) {
							FacebookWrapper.postGoalFailureOnWall(GoalResultActivity.this, goal);
							return null;
						};
					}.execute();
				}
				nm.cancel(notificationId);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	

}
