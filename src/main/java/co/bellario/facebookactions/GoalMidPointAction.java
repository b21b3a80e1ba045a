/*
 * Marker type for a goal-midpoint Open Graph action, adding nothing to OpenGraphAction.
 */
package co.bellario.facebookactions;

import com.facebook.model.OpenGraphAction;

public interface GoalMidPointAction extends OpenGraphAction {

}
