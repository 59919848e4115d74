// Stands in for the mini-game runtime's event to a page's subscribers: event name, data, page id.
package com.tencent.qqmini.sdk.launcher.core.action;

public class ServiceSubscribeEvent {
    public final String event;
    public final String data;
    public final int pageId;

    private ServiceSubscribeEvent(String event, String data, int pageId) {
        this.event = event;
        this.data = data;
        this.pageId = pageId;
    }

    public static ServiceSubscribeEvent obtain(String event, String data, int pageId) {
        return new ServiceSubscribeEvent(event, data, pageId);
    }
}
