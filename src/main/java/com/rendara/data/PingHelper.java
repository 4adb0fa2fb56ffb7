/*
 * Passes one ping result from a worker to a reader: the worker stores it with setQueue in a
 * one-slot queue, and getQueue waits until isRunning turns false, then takes whatever is there.
 * release stops the run flag, cancels the stored Future with interruption and drops the queue,
 * after which reads return an empty string.
 */
package com.rendara.data;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public class PingHelper {

    private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>(1);

    private String host;
    private int lossPkgNum;     //丢包率
    private volatile boolean isRunning;  //是否正在执行
    private boolean isHandled;  //结果是否被执行
    private Future<?> task;

    public boolean isRunning() {
        return isRunning;
    }

    public boolean isHandled() {
        return isHandled;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public Future<?> getTask() {
        return task;
    }

    public void setTask(Future<?> task) {
        this.task = task;
    }

    public void release(){
        isRunning = false;

        if (task != null){
            task.cancel(true);
        }

        queue = null;
    }

    public void setQueue(String result){
        // A later result is ignored while an earlier one is still unread, so only the first stored
        // value reaches the reader.
        if (queue != null && queue.isEmpty()){
            try {
                queue.put(result);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public String getQueue(){
        if (queue == null) return "";

        String res = "";
        try {
            // Polls every 500 ms; the loop ends only once setRunning(false) or release clears the
            // flag.
            while (isRunning){
                Thread.sleep(500);
            }

            // An empty queue gives "" but still marks the result as handled.
            if (!queue.isEmpty()) res = queue.take();
            isHandled = true;

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return res;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getLossPkgNum() {
        return lossPkgNum;
    }

    public void setLossPkgNum(int lossPkgNum) {
        this.lossPkgNum = lossPkgNum;
    }
}
