// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
package com.appnext.nativeads;

/**
 * Holds a native ad request's settings: each setter stores one value and returns the same object
 * so calls can chain, and toString prints every field, with unset ones as null or 0; each nested
 * enum's fromInt picks a constant by its position.
 */
public class NativeAdRequest {
    public enum CreativeType {
        ALL, STATIC_ONLY, VIDEO_ONLY;

        public static CreativeType fromInt(int value) {
            return values()[value];
        }
    }

    public enum VideoLength {
        SHORT, LONG;

        public static VideoLength fromInt(int value) {
            return values()[value];
        }
    }

    public enum VideoQuality {
        LOW, HIGH;

        public static VideoQuality fromInt(int value) {
            return values()[value];
        }
    }

    public enum CachingPolicy {
        NOTHING, STATIC_ONLY, ALL;

        public static CachingPolicy fromInt(int value) {
            return values()[value];
        }
    }

    private String categories;
    private String postback;
    private int minVideoLength;
    private int maxVideoLength;
    private VideoLength videoLength;
    private VideoQuality videoQuality;
    private CachingPolicy cachingPolicy;
    private CreativeType creativeType;

    public NativeAdRequest setCategories(String categories) {
        this.categories = categories;
        return this;
    }

    public NativeAdRequest setPostback(String postback) {
        this.postback = postback;
        return this;
    }

    public NativeAdRequest setMinVideoLength(int minVideoLength) {
        this.minVideoLength = minVideoLength;
        return this;
    }

    public NativeAdRequest setMaxVideoLength(int maxVideoLength) {
        this.maxVideoLength = maxVideoLength;
        return this;
    }

    public NativeAdRequest setVideoLength(VideoLength videoLength) {
        this.videoLength = videoLength;
        return this;
    }

    public NativeAdRequest setVideoQuality(VideoQuality videoQuality) {
        this.videoQuality = videoQuality;
        return this;
    }

    public NativeAdRequest setCachingPolicy(CachingPolicy cachingPolicy) {
        this.cachingPolicy = cachingPolicy;
        return this;
    }

    public NativeAdRequest setCreativeType(CreativeType creativeType) {
        this.creativeType = creativeType;
        return this;
    }

    @Override
    public String toString() {
        return "categories=" + categories + " postback=" + postback + " minVideoLength=" + minVideoLength
                + " maxVideoLength=" + maxVideoLength + " videoLength=" + videoLength + " videoQuality="
                + videoQuality + " cachingPolicy=" + cachingPolicy + " creativeType=" + creativeType;
    }
}
