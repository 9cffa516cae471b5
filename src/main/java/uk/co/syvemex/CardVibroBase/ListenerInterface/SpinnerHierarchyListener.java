/*
 * Event callbacks for selection, no selection and enable changes, each keyed by rule.
 */
package uk.co.syvemex.CardVibroBase.ListenerInterface;

import java.util.EventListener;

public interface SpinnerHierarchyListener extends EventListener {

	void onItemSelected(int rule);
	void onNothingSelected(int rule);
	void onEnableChange(int rule, boolean enabled);
}
