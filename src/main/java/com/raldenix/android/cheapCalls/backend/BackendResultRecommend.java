/*
 * Wraps a Recommend. getRecommend creates an empty one on first access when none is set, so it
 * never returns null.
 */
package com.raldenix.android.cheapCalls.backend;

public class BackendResultRecommend extends BackendResult {

    Recommend recommend;

    public Recommend getRecommend() {
        if (recommend == null) {
            recommend = new Recommend();
        }
        return recommend;
    }

    public void setRecommend(Recommend referralCode) {
        this.recommend = referralCode;
    }

}
