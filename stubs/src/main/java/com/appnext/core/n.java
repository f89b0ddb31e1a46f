// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
// The SDK's task runner for its bookkeeping calls: it runs each task at once.
package com.appnext.core;

public class n {
    private static final n INSTANCE = new n();

    public static n aa() {
        return INSTANCE;
    }

    public void a(Runnable task) {
        task.run();
    }
}
