package co.bellario.facebookactions;

import com.facebook.model.OpenGraphAction;

/**
 * Custom OpenGraphAction which associates with an action.
 */
public interface CheckInFailureAction extends OpenGraphAction {

}
