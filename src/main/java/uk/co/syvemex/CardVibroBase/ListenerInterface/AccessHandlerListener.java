/*
 * Callback contract for AccessHandler: onStateChange receives each tick's state and status, and
 * onComposeRequest supplies acquisition settings on demand.
 */
package uk.co.syvemex.CardVibroBase.ListenerInterface;

import uk.co.syvemex.CardVibroBase.SmarTCode.AccessComposeRequestDto;
import uk.co.syvemex.CardVibroBase.SmarTCode.AccessHandlerDto;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.AccessStateOption;

public interface AccessHandlerListener {
	void onStateChange(AccessStateOption handlerEnum, AccessHandlerDto dto);
	AccessComposeRequestDto onComposeRequest();
}
