/*
 * Wraps a fixed-length Property array whose slots start null until a caller fills them.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

public class PropertySet
{
  public Property [] Properties;

  public PropertySet(int numProperties)
  {
    Properties = new Property[numProperties];
  }
}
