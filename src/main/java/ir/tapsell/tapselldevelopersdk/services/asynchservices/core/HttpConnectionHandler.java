/*
 * Runs queued HTTP requests on a worker looper, one per message. Each message carries a request
 * id, and the handler looks up that request among the in-process items of the queue named by its
 * key. It runs the request only if the helper still reports it ready, then removes it and tells
 * the parent service that this worker is idle.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class HttpConnectionHandler extends Handler implements NoProguard{

    private HttpService parent;
    private int id;
    private String key;

    public HttpConnectionHandler(Looper looper, int id, String key, HttpService parent) {
        super(looper);
        this.id = id;
        this.key = key;
        this.parent = parent;
    }

    @Override
    public void handleMessage(Message msg) {
        int HttpId = msg.getData().getInt(HttpConnectionHelper.EXTRA_ID);
        HttpConnectionHelper httpHelper = HttpConnectionHelper.getInstance();
        // look up the request that was put on process for this id
        Runnable runnable = httpHelper.peekProcessItem(key, HttpId);
        if (runnable != null) {
            try {
                if(httpHelper.requestIsReadyToRun(key, HttpId, runnable)) {
                    runnable.run();
                    httpHelper.requestFinished(key, HttpId, runnable);
                }
            } catch (Exception e) {
                Log.d("HttpConnectionHandler", "error in thread " + key + "id " + id);
                e.printStackTrace();
            }
        }
        // Removed whether the request ran, was skipped or threw, so a failed or cancelled id does
        // not stay in process.
        httpHelper.popProcessItem(key, HttpId);

        // tell the parent service that this worker is idle again
        parent.notifyWorkerIdle(key, id);
    }

}
