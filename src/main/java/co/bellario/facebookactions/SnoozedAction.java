package co.bellario.facebookactions;

import com.facebook.model.OpenGraphAction;

/**
 * Custom OpenGraphAction which associates with an action.
 */
public interface SnoozedAction extends OpenGraphAction {

}
