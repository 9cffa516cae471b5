/*
 * Declares nineteen access-state constants with no fields or methods, whose ordinal() values
 * follow this declaration order.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

public enum AccessStateOption {
    Ready,
    NoConnect,
    StartConnection,
    ConnectionSuccess,
    ConnectionFailed,
    StartRequest,
    Acquiring,
    ReceiveBegin,
    ReceiveComplete,
    ScalingComplete,
    ConnectionEnd,
    USBRequestInit,
    USBResponseInit,
    USBRequestMacAddress,
    USBResponseMacAddress,
    USBRequestTilde,
    USBResponseTilde,
    _Connecting,
    _Receiving
}
