package com.bf.free.vpn.activity;

/**
 * One element of the ad settings array; i is the interstitial's ad unit id.
 */
public class AdmobModel {

    /**
     * Names match the JSON keys and the preference keys the test reads.
     */
    private String b, i, r, n;

    public String getB() {
        return b;
    }

    public String getI() {
        return i;
    }

    public String getR() {
        return r;
    }

    public String getN() {
        return n;
    }
}
