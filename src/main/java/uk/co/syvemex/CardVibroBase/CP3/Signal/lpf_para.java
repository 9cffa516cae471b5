/*
 * Holds six coefficients, a0 to a2 and b0 to b2, each zero until assigned; the class has no
 * methods.
 */
package uk.co.syvemex.CardVibroBase.CP3.Signal;

/*
 *******************************************************************************
 * Summary: Coefficients of a low-pass filter
 *******************************************************************************
 */
class lpf_para {
    double a0 = 0.0;
    double a1 = 0.0;
    double a2 = 0.0;
    double b0 = 0.0;
    double b1 = 0.0;
    double b2 = 0.0;
}
