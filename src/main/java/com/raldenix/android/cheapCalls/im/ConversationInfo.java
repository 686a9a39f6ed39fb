package com.raldenix.android.cheapCalls.im;

import com.raldenix.android.cheapCalls.backend.BackendResult;

/**
 * Text costs for one partner from the backend: the price labels of one, two and three SMS parts,
 * the price of an internal message, and whether the partner is internal.
 */
public class ConversationInfo extends BackendResult {
    String priceSms;
    String priceSmsX2;
    String priceSmsX3;
    String priceInt;
    boolean internal;

    public void setPriceSms(String priceSms) {
        this.priceSms = priceSms;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    public boolean isInternal() {
        return internal;
    }

    public String getPriceSms() {
        return priceSms;
    }

    public void setPriceSmsX2(String priceSmsX2) {
        this.priceSmsX2 = priceSmsX2;
    }

    public String getPriceSmsX2() {
        return priceSmsX2;
    }

    public void setPriceSmsX3(String priceSmsX3) {
        this.priceSmsX3 = priceSmsX3;
    }

    public String getPriceSmsX3() {
        return priceSmsX3;
    }

    public  void setPriceInt(String priceInt) {
        this.priceInt = priceInt;
    }

}
