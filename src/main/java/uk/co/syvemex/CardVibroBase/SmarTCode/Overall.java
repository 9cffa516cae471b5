/*
 * Lists the overall values by quantity and statistic; Count comes last, so its code 12 equals the
 * number of real options.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

public class Overall
{
  public enum ValueOption 
  {  
    A_RMS,
    A_Peak,
    A_CF,
    V_RMS,
    V_Peak,
    V_CF,
    D_RMS,
    D_Peak,
    D_CF,
    E_RMS,
    E_Peak,
    E_CF,
    Count; 
    public int getValue(){ return this.ordinal(); } 
    public static ValueOption forValue(int value) { return values()[value]; }
  }
}
