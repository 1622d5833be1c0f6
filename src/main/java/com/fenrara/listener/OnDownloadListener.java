/*
 * Download outcome callback: success with a result object, failure, or cancellation.
 */
package com.fenrara.listener;

public interface OnDownloadListener {
    void success(Object obj);

    void failed();

    void cancelled();

}
