/*
 * Defines the integer-coded option sets for device settings, measurement setup and result codes.
 * Most enums convert to and from int by declaration position, so getValue and forValue depend on
 * constant order, and forValue throws ArrayIndexOutOfBoundsException for a code outside the range.
 * LoPassFilterEnum instead carries explicit codes looked up through a map. The three static
 * helpers recover the number written in a constant's name, which differs from its position code.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

import android.annotation.SuppressLint;

import java.util.HashMap;

public final class Enumerations
{
  //#region Global Static - required before definitions

  public static int OverlapValue(OverlapEnum overlap)
  {
    // Works on the constant name, not its position: Overlap_50 leaves "50" after the prefix,
    // giving 50, while Overlap_50.getValue() is 2.
    return Integer.parseInt(overlap.toString().substring("Overlap_".length()));
  }

  public static int LinesValue(LinesEnum lines)
  {
    // Drops the single leading letter: L1600 gives 1600, though its position code is 4.
    return Integer.parseInt(lines.toString().substring(1));
  }
  
  public static int FMaxValue(FMaxEnum fmax)
  {
    // FM_500 gives 500 here but 3 from getValue.
    return Integer.parseInt(fmax.toString().substring("FM_".length()));
  }

  //#endregion

  //#region Definitions
  public enum ACSourceEnum 
  {
    ICP_X, 
    ICP_Y, 
    ICP_Z, 
    AC_0; 
    public int getValue(){	return this.ordinal(); } 
    public static ACSourceEnum forValue(int value) { return values()[value]; }
  }
 
  public enum CSVColumns 
  { 
    Name,  
    ShapeCar,  
    FreqCar,  
    AmpCarPercent,  
    ShapeMod,  
    FreqMod,  
    ModPercent,  
    FreqPulse,  
    DutyPulse,  
    FEChannel,  
    FEBuffer,  
    BPFilter,  
    Enveloper,  
    LPFilter,  
    HPFilter,  
    DCSelect,  
    Gain,  
    TachoEnable,  
    Bandwidth,  
    Lines,  
    ProcessAverages,  
    TimeAverages,  
    Collect,  
    DataStarts; 
    public int getValue(){	return this.ordinal(); } 
    public static CSVColumns forValue(int value) { return values()[value]; }
  }
  
  public enum DemodEnum 
  { 
    /**
     * None is code 0, which is what forValue receives when a Property's text was missing or
     * unparsable and getInteger fell back to 0.
     */
    None, 
    D50_200, 
    D50_500, 
    D100_2k, 
    D200_1k, 
    D200_2k, 
    D600_2k, 
    D1k_2k, 
    D2k_4k, 
    D4k_8k, 
    D2k_5k, 
    D2k_10k, 
    D5k_20k; 
    public int getValue(){	return this.ordinal(); } 
    public static DemodEnum forValue(int value) { return values()[value]; }
  }
 
  public enum DetectionEnum 
  {    
    None, 
    Peak_Peak, 
    Peak, 
    RMS; 
    public int getValue(){	return this.ordinal(); } 
    public static DetectionEnum forValue(int value) { return values()[value]; }
  }
  
  public enum DeviceVariantEnum 
  {
    Embedded_A,
    Embedded_B,
    Inline_A,
    Wireless_A; 
    public int getValue(){	return this.ordinal(); } 
    public static DeviceVariantEnum forValue(int value) { return values()[value]; }
  }

  public enum ExceptionEnum 
  {
    /**
     * Good is code 0; the rest are positional, so adding an entry anywhere but the end renumbers
     * those after it.
     */
    Good, 
    FailedToOpenDevice, 
    MeasurementReferenceIsNull, 
    NormalMeasurementsMustHaveExactlyOneSpecification, 
    DemodSelectionIsNotSupportedForThisDeviceVariant, 
    HiPassFilterSelectionIsNotSupportedForDCInputType, 
    LoPassFilterSelectionIsNotSupportedForDCInputType, 
    DemodSelectionIsNotSupportedForDCInputType, 
    SubchannelSelectionIsNotSupportedForDCInputType, 
    InputTypeSelectedIsNotSupported, 
    SensorUnitsAndTraceUnitsHaveUnmatchedDefault, 
    InternalTracesCollectionReferenceIsNull, 
    ParentMeasurementReferenceIsNull, 
    SensorToTraceUnitConversionIsASimpleScalingOperationSimpleConversionsAreNotSupported, 
    SensorUnitsAreMoreHighlyIntegratedThanTraceUnitsConversionIsNotSupported, 
    SpecificationObjectIsNull, 
    CollectionFailedAfterRetriesExceeded, 
    DCMeasurementIsNotSupportedForThisDeviceVariant, 
    InputTypeMustBeICPForThisDeviceVariant, 
    SubchannelMustBeDefaultForThisDeviceVariant, 
    SubChannelMustBeDefaultForACMeasurement, 
    MeasurementFunctionNormalMustSelectDefaultSubchannel, 
    MeasurementFunctionNormalMustSelectParticularSubchannel, 
    MeasurementFunctionIsNotSupported, 
    TriaxMeasurementsMustHaveExactlyThreeSpecifications, 
    SensorSensitivityMustBeZeroForEmbeddedDeviceVariants, 
    SensorDCOffsetMustBeZeroForEmbeddedDeviceVariants, 
    CollectionFailedAfterRetriesExceededEx; 
    public int getValue(){	return this.ordinal(); } 
    public static ExceptionEnum forValue(int value) { return values()[value]; }
  }
   
  public enum FMaxEnum 
  {
    FM_50,
    FM_100,
    FM_200,
    FM_500,
    FM_1000,
    FM_2000,
    FM_5000,
    FM_10000,
    FM_20000; 
    public int getValue(){	return this.ordinal(); } 
    public static FMaxEnum forValue(int value) { return values()[value]; }
  }

  public enum FunctionsEnum 
  {
    Normal,
    Orbit,
    Coast_Down,
    Run_Up,
    Triax,
    BumpTest; 
    public int getValue(){	return this.ordinal(); } 
    public static FunctionsEnum forValue(int value) { return values()[value]; }
  }

  public enum GainEnum 
  {
    /**
     * Codes are positions, not multipliers: X1 is 0, X10 is 3 and X200 is 7.
     */
    X1,
    X2,
    X5,
    X10,
    X20,
    X50,
    X100,
    X200;
    public int getValue(){	return this.ordinal(); } 
    public static GainEnum forValue(int value) { return values()[value]; }
  }

  public enum HiPassFilterEnum 
  {
    None,
    HP_0p5Hz,
    HP_2Hz; 
    public int getValue(){	return this.ordinal(); } 
    public static HiPassFilterEnum forValue(int value) { return values()[value]; }
  }

  public enum InputTypeEnum 
  { 
    ICP,
    AC,
    DC; 
    public int getValue(){	return this.ordinal(); } 
    public static InputTypeEnum forValue(int value) { return values()[value]; }
  }

  public enum LinesEnum 
  {
    L100,
    L200,
    L400,
    L800,
    L1600,
    L3200,
    L6400,
    L12800;
    public int getValue(){	return this.ordinal(); } 
    public static LinesEnum forValue(int value) { return values()[value]; }
  }
  
  /**
   * Codes are explicit rather than positional: Auto is -1, None 0, LP_2kHz 1. forValue looks them
   * up in the map and returns null for any other code, such as 2, instead of throwing.
   */
  public enum LoPassFilterEnum
  {
    Auto(-1), 
    None(0), 
    LP_2kHz(1);

    private int intValue;
    /**
     * Has no initializer, and that matters: the constants are constructed before static field
     * initializers run, so each constructor creates or fills the map through getMappings, and an
     * initializer here would replace the filled map once the constants were built.
     */
    private static HashMap<Integer, LoPassFilterEnum> mappings;

    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, LoPassFilterEnum> getMappings()
    {
      // First reached from the first constant's constructor during class initialization, which
      // creates the map.
      if (mappings == null)
      {
        synchronized (LoPassFilterEnum.class)
        {
          if (mappings == null)
          {
            mappings = new HashMap<Integer, LoPassFilterEnum>();
          }
        }
      }
      return mappings;
    }

    private LoPassFilterEnum(int value)
    {
      intValue = value;
      // Registers each constant under its code as it is built; a repeated code would replace the
      // earlier entry.
      LoPassFilterEnum.getMappings().put(value, this);
    }

    public int getValue()
    {
      return intValue;
    }

    public static LoPassFilterEnum forValue(int value)
    {
      return getMappings().get(value);
    }
  }
  
  public enum OverlapEnum 
  {
    Overlap_0,
    Overlap_25,
    Overlap_50,
    Overlap_75; 
    public int getValue(){	return this.ordinal(); } 
    public static OverlapEnum forValue(int value) { return values()[value]; }
  }
  
  public enum PhysicalUnitsEnum 
  {
    Default, 
    mps2, 
    g, 
    mmps, 
    ips, 
    um, 
    mil; 
    public int getValue(){	return this.ordinal(); } 
    public static PhysicalUnitsEnum forValue(int value) { return values()[value]; }
  }
  
  public enum ProcessAverageEnum 
  {
    Linear,
    RMS,
    Peak_Hold,
    Time,
    DCrest,
    gCrest; 
    public int getValue(){	return this.ordinal(); } 
    public static ProcessAverageEnum forValue(int value) { return values()[value]; }
  }

  public enum ReadingTypeEnum 
  {
    Spectra,
    Time; 
    public int getValue(){	return this.ordinal(); } 
    public static ReadingTypeEnum forValue(int value) { return values()[value]; }
  }
  
  public enum SignalPathEnum 
  { 
    DC, 
    AC_No_LPF, 
    AC_LPF, 
    AC_DEMOD1_LPF, 
    AC_DEMOD2_LPF, 
    AC_DEMOD3_LPF; 
    public int getValue(){	return this.ordinal(); } 
    public static SignalPathEnum forValue(int value) { return values()[value]; }
  }

  public enum SubchannelEnum 
  {
    Default, 
    X, 
    Y, 
    Z; 
    public int getValue(){	return this.ordinal(); } 
    public static SubchannelEnum forValue(int value) { return values()[value]; }
  }

  public enum TimeAverageEnum 
  {
    None,
    Linear; 
    public int getValue(){	return this.ordinal(); } 
    public static TimeAverageEnum forValue(int value) { return values()[value]; }
  }
  
  public enum WindowEnum 
  {
    Hanning,
    FlatTop,
    Rectangular;
    public int getValue(){	return this.ordinal(); } 
    public static WindowEnum forValue(int value) { return values()[value]; }
  }
 
  //#endregion
}
