/*
 * Event callback with a start carrying max, then progress values, then end.
 */
package uk.co.syvemex.CardVibroBase.ListenerInterface;

import java.util.EventListener;

public interface SaveDataListener extends EventListener {
	void start(int max);
    void progress(int value);
	void end();
}
