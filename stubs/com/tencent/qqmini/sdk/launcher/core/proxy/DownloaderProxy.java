// Stands in for the mini-game SDK's host download proxy: the host downloads a url to a file and
// reports to the listener.
package com.tencent.qqmini.sdk.launcher.core.proxy;

import java.util.List;
import java.util.Map;

public interface DownloaderProxy {

    boolean download(String url, Map<String, String> headers, String filePath, int timeout,
                     DownloadListener listener);

    interface DownloadListener {
        void onDownloadProgress(float progress, long readLen, long totalLen);

        void onDownloadSucceed(int requestId, String filePath, DownloadResult downloadResult);

        void onDownloadFailed(int requestId, String failedCode);

        void onDownloadHeadersReceived(int requestId, Map<String, List<String>> headers);

        class DownloadResult {
        }
    }
}
