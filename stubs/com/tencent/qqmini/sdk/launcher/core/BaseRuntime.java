// Stands in for the mini-game runtime (a host): it records the actions performed on it; pageId is
// the page it shows.
package com.tencent.qqmini.sdk.launcher.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseRuntime {
    public final List<Object> performedActions = new CopyOnWriteArrayList<>();
    public int pageId;

    public void performAction(Object action) {
        performedActions.add(action);
    }
}
