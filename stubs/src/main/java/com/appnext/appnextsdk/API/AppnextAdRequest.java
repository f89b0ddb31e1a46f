// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
package com.appnext.appnextsdk.API;

/**
 * Category, postback and video lengths are only logged in this stub, whereas the real SDK sends
 * them with the request.
 */
public class AppnextAdRequest {
    private String category;
    private String postback;
    private int minVideoLength;
    private int maxVideoLength;
    private int count;

    public AppnextAdRequest setCategory(String category) {
        this.category = category;
        return this;
    }

    public AppnextAdRequest setPostback(String postback) {
        this.postback = postback;
        return this;
    }

    public AppnextAdRequest setMinVideoLength(int minVideoLength) {
        this.minVideoLength = minVideoLength;
        return this;
    }

    public AppnextAdRequest setMaxVideoLength(int maxVideoLength) {
        this.maxVideoLength = maxVideoLength;
        return this;
    }

    public AppnextAdRequest setCount(int count) {
        this.count = count;
        return this;
    }

    int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "category=" + category + " postback=" + postback + " minVideoLength=" + minVideoLength
                + " maxVideoLength=" + maxVideoLength + " count=" + count;
    }
}
