package uk.co.syvemex.CardVibroBase.CP3.Signal;

//----------------------------------------------------------------------------------------
/**
 * Representation of start and End index values for some range of values
 */
public class BinPositions {

/**
 * StartPos and EndPos are plain public fields; the class itself never checks that StartPos <=
 * EndPos.
 */
public int StartPos;
public int EndPos;

}
