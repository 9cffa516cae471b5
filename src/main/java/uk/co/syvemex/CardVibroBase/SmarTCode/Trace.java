package uk.co.syvemex.CardVibroBase.SmarTCode;

/**
 * A time-wave trace held by a BackEndMessage; no member of it is used.
 */
public class Trace
{
}
