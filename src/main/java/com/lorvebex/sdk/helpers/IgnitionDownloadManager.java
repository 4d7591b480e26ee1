package com.lorvebex.sdk.helpers;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.ui.base.BaseActivity;

/**
 * Downloads the first of several paths that answers, trying them in order.
 */
public class IgnitionDownloadManager
{
    public static class DownloadResult
    {
        public String body;
        public VolleyError err;
    }

    public interface DownloadCallback
    {
        void onResult(DownloadResult res);
    }

    /**
     * Calls back once on the main thread: with the first body that arrived, or with the last
     * error when every path failed.
     */
    public void downloadFromPaths(String[] paths, BaseActivity activity, DownloadCallback callback)
    {
        // paths must hold at least one entry; index 0 is read at once.
        download(paths, 0, GlobalSingleton.getInstance().getRequestQueue(activity), callback);
    }

    private void download(String[] paths, int index, RequestQueue queue, DownloadCallback callback)
    {
        // A fresh result per attempt; either body or err is set, never both.
        DownloadResult res = new DownloadResult();
        // Each attempt starts only after the previous one failed, so paths are tried one at a
        // time, in order.
        queue.add(new StringRequest(Request.Method.GET, paths[index], body -> {
            res.body = body;
            callback.onResult(res);
        }, error -> {
            // A failure with paths left moves on without a callback; only the last path's error is
            // reported.
            if (index + 1 < paths.length)
            {
                download(paths, index + 1, queue, callback);
                return;
            }
            res.err = error;
            callback.onResult(res);
        }));
    }
}
