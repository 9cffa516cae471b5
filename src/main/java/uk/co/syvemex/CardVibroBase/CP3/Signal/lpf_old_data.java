package uk.co.syvemex.CardVibroBase.CP3.Signal;

/*
 *******************************************************************************
 * Summary: Previous input and output samples of a low-pass filter
 *******************************************************************************
 */
class lpf_old_data {
    /**
     * x holds the previous inputs and y the previous outputs. 1 is the last sample and 2 the one
     * before it. All start at zero.
     */
    double x1 = 0.0;
    double x2 = 0.0;
    double y1 = 0.0;
    double y2 = 0.0;
}
