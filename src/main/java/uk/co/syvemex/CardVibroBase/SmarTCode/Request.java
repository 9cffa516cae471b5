/*
 * Decodes a back-end message into one typed option for each trace and overall measurement setting.
 * The constructor hands the message to Initialise, which reads each setting's Property as an
 * integer, converts it with that option type's forValue and stores it through the setter. Each
 * field's initializer gives it its type's first constant, but initializers run before the
 * constructor body, so Initialise overwrites all fifteen before the object is returned. Initialise
 * is public and can be called again to reload every field from another message.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

import uk.co.syvemex.CardVibroBase.SmarTCode.option.CollectionOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.OverallDurationOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.OverallEnveloperOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.OverallFullScaleOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.OverallSingleMeasSelectOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.OverallSingleMeasTypeOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.PropertyOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceAverageCountOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceAverageTypeOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceDurationOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceEndFreqOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceFullScaleOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceLinesOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceMeasTypeOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceModeOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceWindowOption;

public class Request
{
  //#region Constructor
  public Request(BackEndMessage message)
  {
    // Initialise and every setter it calls are final, so no subclass override can run on the
    // partly built object.
    Initialise(message);
  }
  //#endregion

  //#region Properties
  
  private CollectionOption privateCollection = CollectionOption.values()[0];
  /**
   * The first-constant default lasts only until the constructor's Initialise call replaces it with
   * the CollectionSelection property's value.
   */
  public final CollectionOption getCollection() 
  {
    return privateCollection;
  }
  public final void setCollection(CollectionOption value) 
  {
    privateCollection = value;
  }
  
  private TraceModeOption privateTraceMode = TraceModeOption.values()[0];
  /**
   * Loaded from the ModeSelection property.
   */
  public final TraceModeOption getTraceMode() 
  {
    return privateTraceMode;
  }
  public final void setTraceMode(TraceModeOption value) 
  {
    privateTraceMode = value;
  }
  
  /**
   * Loaded from DurationTraceSelection, separate from the overall duration below, so the two can
   * differ.
   */
  private TraceDurationOption privateTraceDuration = TraceDurationOption.values()[0];
  public final TraceDurationOption getTraceDuration() 
  {
    return privateTraceDuration;
  }
  public final void setTraceDuration(TraceDurationOption value) 
  {
    privateTraceDuration = value;
  }
  
  private TraceMeasTypeOption privateTraceMeasType = TraceMeasTypeOption.values()[0];
  public final TraceMeasTypeOption getTraceMeasType() 
  {
    return privateTraceMeasType;
  }
  public final void setTraceMeasType(TraceMeasTypeOption value) 
  {
    privateTraceMeasType = value;
  }
  
  private TraceFullScaleOption privateTraceFullScale = TraceFullScaleOption.values()[0];
  public final TraceFullScaleOption getTraceFullScale() 
  {
    return privateTraceFullScale;
  }
  public final void setTraceFullScale(TraceFullScaleOption value) 
  {
    privateTraceFullScale = value;
  }
  
  private TraceEndFreqOption privateTraceEndFreq = TraceEndFreqOption.values()[0];
  public final TraceEndFreqOption getTraceEndFreq() 
  {
    return privateTraceEndFreq;
  }
  public final void setTraceEndFreq(TraceEndFreqOption value) 
  {
    privateTraceEndFreq = value;
  }
  
  /**
   * Loaded from LinesSelection as a code, not as a line count.
   */
  private TraceLinesOption privateTraceLines = TraceLinesOption.values()[0];
  public final TraceLinesOption getTraceLines() 
  {
    return privateTraceLines;
  }
  public final void setTraceLines(TraceLinesOption value) 
  {
    privateTraceLines = value;
  }
  
  private TraceAverageTypeOption privateTraceAverageType = TraceAverageTypeOption.values()[0];
  public final TraceAverageTypeOption getTraceAverageType() 
  {
    return privateTraceAverageType;
  }
  public final void setTraceAverageType(TraceAverageTypeOption value) 
  {
    privateTraceAverageType = value;
  }
  
  private TraceAverageCountOption privateTraceAverageCount = TraceAverageCountOption.values()[0];
  public final TraceAverageCountOption getTraceAverageCount() 
  {
    return privateTraceAverageCount;
  }
  public final void setTraceAverageCount(TraceAverageCountOption value) 
  {
    privateTraceAverageCount = value;
  }
  
  private TraceWindowOption privateTraceWindow = TraceWindowOption.values()[0];
  public final TraceWindowOption getTraceWindow() 
  {
    return privateTraceWindow;
  }
  public final void setTraceWindow(TraceWindowOption value) 
  {
    privateTraceWindow = value;
  }
  
  /**
   * Loaded from FullScaleOverallSelection, separate from the trace full scale above.
   */
  private OverallFullScaleOption privateOverallFullScale = OverallFullScaleOption.values()[0];
  public final OverallFullScaleOption getOverallFullScale()
  {
    return privateOverallFullScale;
  }
  public final void setOverallFullScale(OverallFullScaleOption value)
  {
    privateOverallFullScale = value;
  }
  
  private OverallDurationOption privateOverallDuration = OverallDurationOption.values()[0];
  public final OverallDurationOption getOverallDuration()
  {
    return privateOverallDuration;
  }
  public final void setOverallDuration(OverallDurationOption value)
  {
    privateOverallDuration = value;
  }
  
  private OverallEnveloperOption privateOverallEnveloper = OverallEnveloperOption.values()[0];
  public final OverallEnveloperOption getOverallEnveloper()
  {
    return privateOverallEnveloper;
  }
  public final void setOverallEnveloper(OverallEnveloperOption value)
  {
    privateOverallEnveloper = value;
  }
  
  /**
   * Loaded from the property keyed SingleMeasCheckBox rather than a Selection key.
   */
  private OverallSingleMeasSelectOption privateOverallSingleMeasSelect = OverallSingleMeasSelectOption.values()[0];
  public final OverallSingleMeasSelectOption getOverallSingleMeasSelect()
  {
    return privateOverallSingleMeasSelect;
  }
  public final void setOverallSingleMeasSelect(OverallSingleMeasSelectOption value)
  {
    privateOverallSingleMeasSelect = value;
  }
  
  private OverallSingleMeasTypeOption privateOverallSingleMeasType = OverallSingleMeasTypeOption.values()[0];
  public final OverallSingleMeasTypeOption getOverallSingleMeasType()
  {
    return privateOverallSingleMeasType;
  }
  public final void setOverallSingleMeasType(OverallSingleMeasTypeOption value)
  {
    privateOverallSingleMeasType = value;
  }
  
  //#endregion

  //#region Algorithms

  public final void Initialise(BackEndMessage message)
  {
    setCollection(CollectionOption.forValue(message.Property(PropertyOption.CollectionSelection).getInteger()));
    
    setTraceMode(TraceModeOption.forValue(message.Property(PropertyOption.ModeSelection).getInteger()));
    
    setTraceDuration(TraceDurationOption.forValue(message.Property(PropertyOption.DurationTraceSelection).getInteger()));
    setTraceMeasType(TraceMeasTypeOption.forValue(message.Property(PropertyOption.MeasTypeSelection).getInteger()));
    setTraceFullScale(TraceFullScaleOption.forValue(message.Property(PropertyOption.FullScaleTraceSelection).getInteger()));
    
    setTraceEndFreq(TraceEndFreqOption.forValue(message.Property(PropertyOption.EndFreqSelection).getInteger()));
    
    setTraceLines(TraceLinesOption.forValue(message.Property(PropertyOption.LinesSelection).getInteger()));
    setTraceAverageType(TraceAverageTypeOption.forValue(message.Property(PropertyOption.AverageTypeSelection).getInteger()));
    setTraceAverageCount(TraceAverageCountOption.forValue(message.Property(PropertyOption.AverageCountSelection).getInteger()));
    setTraceWindow(TraceWindowOption.forValue(message.Property(PropertyOption.WindowSelection).getInteger()));

    // Overall full scale and duration read their own keys, FullScaleOverallSelection and
    // DurationOverallSelection, not the trace keys used above.
    setOverallFullScale(OverallFullScaleOption.forValue(message.Property(PropertyOption.FullScaleOverallSelection).getInteger()));
    setOverallDuration(OverallDurationOption.forValue(message.Property(PropertyOption.DurationOverallSelection).getInteger()));
    setOverallEnveloper(OverallEnveloperOption.forValue(message.Property(PropertyOption.EnveloperOverallSelection).getInteger()));
    // The single-measurement selection comes from the SingleMeasCheckBox key; its type comes from
    // SingleMeasTypeSelection.
    setOverallSingleMeasSelect(OverallSingleMeasSelectOption.forValue(message.Property(PropertyOption.SingleMeasCheckBox).getInteger()));
    setOverallSingleMeasType(OverallSingleMeasTypeOption.forValue(message.Property(PropertyOption.SingleMeasTypeSelection).getInteger()));
  }
  
  //#endregion
}
