package ir.tapsell.tapselldevelopersdk.services.asynchservices.core;

import android.content.Context;
import android.content.Intent;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of named request queues. The general queue is created on first use; any
 * other queue must be made first.
 */
public class HttpConnectionHelper implements NoProguard{


    private static HttpConnectionHelper _instance= new HttpConnectionHelper();

    public static final String EXTRA_ID = "HttpId";
    public static final String EXTRA_GROUP = "HttpGroup";
    public static final String TYPE = "type";
    public static final String EXTRA_THERAD_COUNT = "ThreadCount";
    public static final int TYPE_NEW_REQUEST = 1;
    public final static int FAILED_TO_MAKE_REQUEST = -1;
    public static String GENERAL_QUEUE = "general";

    private final static int GENERAL_MAX_THREAD_COUNT = 10;

    private Map<String, RunnableQueue> queues;

    private HttpConnectionHelper(){
        queues = new ConcurrentHashMap<>();
    }

    public static HttpConnectionHelper getInstance(){
        return _instance;
    }

    private void putQueue(String key, RunnableQueue queue){
        synchronized (queues) {
            queues.put(key, queue);
        }
    }

    public void cancelRequest(int HttpId){
        cancelRequest(GENERAL_QUEUE, HttpId);
    }

    public void cancelRequest(String queueKey, int HttpId) {
        popProcessItem(queueKey, HttpId);
    }

    public int getFirst(String queueKey){
        return getQueueItem(queueKey).getFirstRequestIndex();
    }

    /**
     * Takes the first item of the request queue and marks it as
     * on process, so an idle thread does not process it twice.
     * @param queueKey
     * @return Request number.
     */
    public int getFirstAndMarkAtProcess(String queueKey) {
        return getQueueItem(queueKey).getFirstRequestIndexAndMarkItAsOnProcess();
    }

    public int getMaxThreadCount(String key) {
        return getQueueItem(key).getMaxThreadCount();
    }

    public RunnableQueue getQueueItem(String queueKey){
        if(queueExists(queueKey)){
            return queues.get(queueKey);
        }
        if(GENERAL_QUEUE.equals(queueKey)){
            return makeQueue(GENERAL_QUEUE, GENERAL_MAX_THREAD_COUNT);
        }
        // Any unknown key other than general ends up here; makeQueue must be called for it
        // beforehand.
        throw new IllegalAccessError("Queue " + queueKey + " does not exist! make sure to make Queue befor using it!");
    }

    /**
     * Check all queues if all of them are empty.
     * @return queue is empty.
     */
    public boolean isEmpty(){
        // The map is concurrent, so it is iterated without a lock.
        for (String key :queues.keySet()){
            if(!isEmpty(key)){
                return false;
            }
        }
        return processListIsEmpty();
    }

    public boolean isEmpty(String queueKey) {
        if(queueExists(queueKey)){
            RunnableQueue queue =  getQueueItem(queueKey);
            return queue.listIsEmpty();
        }
        return true;
    }

    /**
     * Uses the general queue, which allows at most 10 threads.
     */
    public int makeHttpConnection(Runnable httpConnection, Context context) {
        return makeHttpConnection(httpConnection, GENERAL_QUEUE, context);
    }

    public int makeHttpConnection(Runnable httpConnection, String queueKey, Context context){
        final int HttpId;
        // With no context, no request is queued and -1 is returned.
        if(context != null) {
            HttpId = getQueueItem(queueKey).putRequest(httpConnection);
            final Intent intent = new Intent(context, HttpService.class);
            intent.putExtra(TYPE, TYPE_NEW_REQUEST);
            intent.putExtra(EXTRA_ID, HttpId);
            intent.putExtra(EXTRA_GROUP,queueKey);
            // Queue first, then start the service, so the service finds the id already present.
            context.startService(intent);
        }else
            HttpId = FAILED_TO_MAKE_REQUEST;
        return HttpId;
    }

    /**
     * Idempotent: if the key already exists, the old queue is kept and the new maxThreadCount is
     * ignored.
     */
    public synchronized RunnableQueue makeQueue(String queueKey, int maxThreadCount){
        if(queueExists(queueKey))
            return getQueueItem(queueKey);
        RunnableQueue queue = new RunnableQueue(maxThreadCount);
        putQueue(queueKey, queue);

        return queue;
    }

    /**
     * Marks the Http Item as on process to let the http service know the Item is
     * actually on process, so the idle thread will not pop the item two times.
     *
     * @param queueKey
     * @param HttpId
     */
    public void markAsATProcess(String queueKey, int HttpId) {
        getQueueItem(queueKey).markItemAsOnProcess(HttpId);
    }


    /**
     * Returns the process item of the given id without removing it from the list.
     * @param queueKey
     * @param HttpId
     * @return
     */
    public Runnable peekProcessItem(String queueKey, int HttpId){
        return getQueueItem(queueKey).peekProcessItem(HttpId);
    }

    /**
     * returns the request without removing it
     * @param queueKey
     * @param HttpId
     * @return
     */
    public Runnable peekRequest(String queueKey, int HttpId) {
        return getQueueItem(queueKey).peekRequest(HttpId);
    }

    public Runnable popProcessItem(String queueKey, int HttpId){
        return getQueueItem(queueKey).popProcessItem(HttpId);
    }

    /**
     * removes the request
     * @param queueKey
     * @param HttpId
     * @return
     */
    public Runnable popRequest(String queueKey, int HttpId) {
        return getQueueItem(queueKey).popRequest(HttpId);
    }

    /**
     * Check all queues if all of them are on idle
     * @return All of them are on idle
     */
    public boolean processListIsEmpty(){
        for (String key :queues.keySet()){
            if(!getQueueItem(key).processListIsEmpty()){
                return false;
            }
        }
        return true;

    }

    public boolean queueExists(String queueKey){
        return queues.containsKey(queueKey);
    }

    /**
     * The passed Runnable is finished; removes the
     * request from the current on process requests.
     * @param queueKey
     * @param HttpId
     * @param run
     */
    public void requestFinished(String queueKey, int HttpId, Runnable run) {
        getQueueItem(queueKey).requestFinished(HttpId, run);
    }

    /**
     * checks whether the Request still exists in process list and is not stopped or canceled.
     * @param queueKey
     * @param HttpId
     * @param nextRequest
     * @return
     */
    public boolean requestIsReadyToRun(String queueKey, int HttpId,
                                       Runnable nextRequest) {
        return getQueueItem(queueKey).requestIsReadyToRun(HttpId, nextRequest);
    }

}
