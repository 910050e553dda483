package ir.tapsell.tapselldevelopersdk.services.asynchservices.core;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One group's requests: those waiting, in the order they were put, and those on process. Each
 * request keeps the id putRequest gave it. Requests are put from the main thread and taken by
 * workers, so every method locks the queue.
 */
public class RunnableQueue implements NoProguard{

    public static final int NO_REQUEST = -1;

    private int maxThreadCount;
    /**
     * Ids start at 1 and only grow, so NO_REQUEST (-1) never matches a real id and ids are not
     * reused.
     */
    private int lastId = 0;
    /**
     * LinkedHashMap keeps put order, so the first key is the oldest waiting request.
     */
    private LinkedHashMap<Integer, Runnable> requests = new LinkedHashMap<>();
    private Map<Integer, Runnable> processes = new HashMap<>();

    public RunnableQueue(int maxThreadCount) {
        this.maxThreadCount = maxThreadCount;
    }

    /**
     * @return the id of the first waiting request, or NO_REQUEST when none waits.
     */
    public synchronized int getFirstRequestIndex() {
        Iterator<Integer> ids = requests.keySet().iterator();
        return ids.hasNext() ? ids.next() : NO_REQUEST;
    }

    /**
     * Moves the first waiting request to the process list in one step.
     *
     * @return its id, or NO_REQUEST when none waits.
     */
    public synchronized int getFirstRequestIndexAndMarkItAsOnProcess() {
        // Both steps run under one lock, so two workers never take the same id.
        int id = getFirstRequestIndex();
        if (id != NO_REQUEST)
            markItemAsOnProcess(id);
        return id;
    }

    public int getMaxThreadCount() {
        return maxThreadCount;
    }

    /**
     * @return no request is waiting; requests on process are not counted.
     */
    public synchronized boolean listIsEmpty() {
        return requests.isEmpty();
    }

    /**
     * Moves the waiting request to the process list; does nothing if it is not waiting.
     */
    public synchronized void markItemAsOnProcess(int id) {
        // The int is boxed to an Integer key, so this removes by key, not by position.
        Runnable request = requests.remove(id);
        if (request != null)
            processes.put(id, request);
    }

    public synchronized Runnable peekProcessItem(int id) {
        return processes.get(id);
    }

    public synchronized Runnable peekRequest(int id) {
        return requests.get(id);
    }

    public synchronized Runnable popProcessItem(int id) {
        return processes.remove(id);
    }

    public synchronized Runnable popRequest(int id) {
        return requests.remove(id);
    }

    public synchronized boolean processListIsEmpty() {
        return processes.isEmpty();
    }

    /**
     * Adds the request to the end of the waiting list.
     *
     * @return the new request's id.
     */
    public synchronized int putRequest(Runnable request) {
        // The counter is bumped before the put, so the first id handed out is 1.
        lastId++;
        requests.put(lastId, request);
        return lastId;
    }

    /**
     * Removes the request from the process list, if that id is still this request.
     */
    public synchronized void requestFinished(int id, Runnable run) {
        // This is an identity check, so only the same Runnable object clears the entry.
        if (processes.get(id) == run)
            processes.remove(id);
    }

    /**
     * @return the request is still on process under this id, so it was not cancelled meanwhile.
     */
    public synchronized boolean requestIsReadyToRun(int id, Runnable nextRequest) {
        return processes.get(id) == nextRequest;
    }

}
