/*
 * Edits one goal's title, due date and repeats, loading an existing goal from the "itemid" extra
 * when updating. onSave requires a non-empty title and a picked date. A new goal is then announced
 * through FacebookWrapper before it is persisted, while an updated goal is only persisted.
 */
package co.bellario;

import android.os.Bundle;
import android.widget.Toast;

import co.bellario.model.Goal;
import co.bellario.views.DateManagementItem;
import co.bellario.views.RepeatsPickerManagementItem;
import co.bellario.views.TitleManagementItem;

public class ManageGoalActivity extends BaseManagementActivity {
    private Goal goal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.managegoal);
        // When updating, the goal to edit arrives as the serializable "itemid" extra; otherwise a
        // blank goal is created.
        if (updating) {
            goal = (Goal) getIntent().getSerializableExtra("itemid");
        } else {
            goal = new Goal();
        }
        TitleManagementItem title = (TitleManagementItem) findViewById(R.id.managegoal_title);
        title.setTitleable(goal);
        DateManagementItem by = (DateManagementItem) findViewById(R.id.managegoal_by);
        by.setDateable(goal);

        RepeatsPickerManagementItem repeats = (RepeatsPickerManagementItem) findViewById(R.id.managegoal_repeats);
        repeats.set(goal);
    }

    @Override
    protected String getSubTitle() {
        return updating ? "Update goal" : "Create goal";
    }

    @Override
    protected boolean onSave() {
        boolean ok = false;
        if (goal.getTitle() != null && goal.getTitle().length() != 0) {
            if (goal.getDate().picked) {
                ok = true;
                // The wall post happens only for a new goal and before persist, so editing a goal
                // never posts again.
                if (!updating) {
                    FacebookWrapper.postGoalCreatedOnWall(this, goal);
                }
                goal.persist(getDatabase());
            } else {
                Toast.makeText(this, "You must enter a by date for this goal",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "You must enter a title for this goal",
                    Toast.LENGTH_SHORT).show();
        }
        return ok;
    }
}
