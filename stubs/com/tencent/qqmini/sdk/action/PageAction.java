// Stands in for the mini-game runtime's page action: asks a runtime which page it shows.
package com.tencent.qqmini.sdk.action;

import com.tencent.qqmini.sdk.launcher.core.BaseRuntime;

public class PageAction {
    private final BaseRuntime runtime;

    private PageAction(BaseRuntime runtime) {
        this.runtime = runtime;
    }

    public static PageAction obtain(BaseRuntime runtime) {
        return new PageAction(runtime);
    }

    public int getPageId() {
        return runtime.pageId;
    }
}
