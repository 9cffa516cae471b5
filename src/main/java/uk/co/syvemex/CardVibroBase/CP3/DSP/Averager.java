package uk.co.syvemex.CardVibroBase.CP3.DSP;

/*
 class for averaging data arrays with 3 selectable functions
 Remarks:
          the buffer is reset at the start of each averaging cycle.
*/
public class Averager
{
    public AveragerTypes AveragerType = AveragerTypes.Stable;
    
    public double[] Buffer = null;

    public int Averages = 4;

    public boolean Ready;
    public int Count = 1;

    public Averager(int AAverages, AveragerTypes AAveragerType)
    {
        // Averages is clamped to at least 1. With 1, every call completes a cycle and returns
        // true.
        Averages = Math.max(1, AAverages);
        AveragerType = AAveragerType;

        Ready = false;
        // Count is 1-based and always lies between 1 and Averages.
        Count = 1;
    }

    public final double[] getResults() { return Buffer; }

    public final boolean AddData(double[] AData)
    {
        double alpha = 0.0;
        
        // A new buffer is allocated at the start of each cycle, so getResults returns a fresh
        // array per cycle. Its length comes from the first data set of the cycle, and a longer
        // later set throws an out-of-bounds exception.
        if (Count == 1)
        {
            Buffer = new double[AData.length];
        }
        
        for (int i = 0; i < AData.length; i++)
        {
            switch (AveragerType)
            {
                case Stable:
                    //a simple running-mean is made possible here by calculating an
                    //exponential average by weighted adjustments relating to how many measurements
                    //have been aggregated:
                    alpha = 1.0 / Count;
                    // With alpha = 1/Count the buffer equals the plain mean. For inputs 2, 4 and
                    // 6: 2, then 2*0.5+4*0.5=3, then 6/3+3*2/3=4.
                    Buffer[i] = (AData[i] * alpha) + ((1.0 - alpha) * Buffer[i]);
                    break;
                case Exponential:
                    //exponential average with a fixed weight of 3/4; the first set of a cycle
                    //seeds the buffer:
                    alpha = (Count == 1) ? 1.0 : 0.75;
                    Buffer[i] = (AData[i] * alpha) + ((1.0 - alpha) * Buffer[i]);
                    break;
                case PeakHold:
                    // The buffer starts at zero each cycle, so all-negative data holds 0 instead
                    // of its maximum.
                    if (AData[i] > Buffer[i])
                        Buffer[i] = AData[i];
                    break;
            }
        }
        //once 'Averages' sets have been added, the cycle restarts:
        if (Count == Averages)
        {
            Count = 1;
            //tell any class using this that we are Ready (completed all Averages)
            Ready = true;
        }
        else
        {
            Count++;
            Ready = false;
        }
        return Ready;
    }
}
