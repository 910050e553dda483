package ir.tapsell.tapselldevelopersdk.services.asynchservices.core;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the queued requests of HttpConnectionHelper. Each group gets worker threads as its requests
 * need them, at most its max thread count, and an idle worker takes the group's next waiting
 * request. The service stops itself once every queue is empty.
 */
public class HttpService extends Service implements NoProguard{

    // per group: its workers, a worker's id being its index, and the ids of the idle ones
    private Map<String, List<HttpConnectionHandler>> workers = new HashMap<>();
    private Map<String, List<Integer>> idleWorkers = new HashMap<>();
    /**
     * This is the newest start id, read and written under the same lock as the maps.
     */
    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Workers call notifyWorkerIdle under this same lock, so the maps and lastStartId change
        // together.
        synchronized (this) {
            lastStartId = startId;
            // Any other type only runs the emptiness check below.
            if (intent.getIntExtra(HttpConnectionHelper.TYPE, 0) == HttpConnectionHelper.TYPE_NEW_REQUEST)
                runWaitingRequests(intent.getStringExtra(HttpConnectionHelper.EXTRA_GROUP));
            stopIfEmpty();
        }
        // The system does not recreate the service after killing it, unless new starts are
        // pending.
        return START_NOT_STICKY;
    }

    /**
     * Called by a worker, on its own thread, when it has finished its request.
     */
    public synchronized void notifyWorkerIdle(String key, int workerId) {
        List<Integer> idle = idleWorkers.get(key);
        // the service was destroyed while this worker ran; its looper has been quit
        if (idle == null)
            return;
        idle.add(workerId);
        runWaitingRequests(key);
        stopIfEmpty();
    }

    @Override
    public synchronized void onDestroy() {
        // Quitting the loopers ends the worker threads. A worker still running then finds its
        // group gone in notifyWorkerIdle.
        super.onDestroy();
        for (List<HttpConnectionHandler> groupWorkers : workers.values()) {
            for (HttpConnectionHandler worker : groupWorkers)
                worker.getLooper().quit();
        }
        workers.clear();
        idleWorkers.clear();
    }

    /**
     * Hands the group's waiting requests to its idle workers, starting new workers while the group
     * has fewer than its max thread count.
     */
    private void runWaitingRequests(String key) {
        HttpConnectionHelper httpHelper = HttpConnectionHelper.getInstance();
        List<HttpConnectionHandler> groupWorkers = workers.get(key);
        if (groupWorkers == null) {
            groupWorkers = new ArrayList<>();
            workers.put(key, groupWorkers);
            idleWorkers.put(key, new ArrayList<Integer>());
        }
        List<Integer> idle = idleWorkers.get(key);
        // With a max of 3, one busy worker and 5 waiting requests, two workers are started and 3
        // requests keep waiting. The loop also stops once nothing waits.
        while (!idle.isEmpty() || groupWorkers.size() < httpHelper.getMaxThreadCount(key)) {
            int HttpId = httpHelper.getFirstAndMarkAtProcess(key);
            if (HttpId == RunnableQueue.NO_REQUEST)
                break;
            HttpConnectionHandler worker;
            if (!idle.isEmpty()) {
                // remove(0) takes the first idle id by position. That id is the worker's index in
                // groupWorkers.
                worker = groupWorkers.get(idle.remove(0));
            } else {
                // The new worker's id is the list size before it is added, so ids stay equal to
                // indexes.
                HandlerThread thread = new HandlerThread("HttpService-" + key + "-" + groupWorkers.size());
                thread.start();
                // getLooper blocks until the new thread has prepared its looper.
                worker = new HttpConnectionHandler(thread.getLooper(), groupWorkers.size(), key, this);
                groupWorkers.add(worker);
            }
            Message message = worker.obtainMessage();
            Bundle data = new Bundle();
            // Only the request id travels in the message.
            data.putInt(HttpConnectionHelper.EXTRA_ID, HttpId);
            message.setData(data);
            worker.sendMessage(message);
        }
    }

    private void stopIfEmpty() {
        // With the latest start id, a request queued meanwhile keeps the service running.
        if (HttpConnectionHelper.getInstance().isEmpty())
            stopSelf(lastStartId);
    }

}
