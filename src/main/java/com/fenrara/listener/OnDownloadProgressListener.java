/*
 * Callback that receives download progress as a single int value.
 */
package com.fenrara.listener;

public interface OnDownloadProgressListener {
    void proress(int progress);
}
