/*
 * Stores a named setting as text and reads or writes it as an integer, a selection index or a real
 * number. Each getter parses the text afresh and returns 0 when it is null or does not parse, so
 * "1.5" reads as 0 through getInteger but as 1.5 through getReal.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

import java.util.Locale;

public class Property
{
  //#region Properties

  private String privateName;
  public final String getName()
  {
    return privateName;
  }
  public final void setName(String value)
  {
    privateName = value;
  }
  
  private String privateText;
  public final String getText()
  {
    return privateText;
  }
  public final void setText(String value)
  {
    privateText = value;
  }
  
  //#endregion

  //#region Accessors

  public final int getInteger()
  {
    int result = 0;
    try
    {
      result = Integer.valueOf(getText());
    }
    catch (NumberFormatException e)
    {
    }
    catch (RuntimeException e)
    {
    }
    return result;
  }
  public final void setInteger(int value)
  {
    setText(Integer.valueOf(value).toString());
  }

  public final int getSelection()
  {
    int result = 0;
    try
    {
      result = Integer.valueOf(getText());
    }
    catch (NumberFormatException e)
    {
    }
    catch (RuntimeException e)
    {
    }
    return result;
  }
  public final void setSelection(int value)
  {
    setText(Integer.valueOf(value).toString());
  }

  public final double getReal()
  {
    double result = 0.0D;
    try
    {
      result = Double.parseDouble(getText());
    }
    catch (RuntimeException e)
    {
    }
    return result;
  }
  public final void setReal(double value)
  {
    // Locale.US keeps the decimal separator a period whatever the device locale, so getReal can
    // parse it back; 1.5 is stored as "1.5000000000".
    setText(String.format(Locale.US, "%.10f", Double.valueOf(value)));
  }
  //#endregion  
}
