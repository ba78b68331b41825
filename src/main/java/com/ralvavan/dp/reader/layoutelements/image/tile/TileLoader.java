package com.ralvavan.dp.reader.layoutelements.image.tile;

import java.util.LinkedList;

/**
 * Loads image tiles off the main thread: its worker takes the tile loads of the active queue in
 * order, and waits on itself while there is no queue or nothing in it; whoever sets or fills the
 * queue notifies the worker.
 */
public final class TileLoader {

    /**
     * The loads to run, for the page shown; null when no page wants tiles.
     */
    public static volatile LinkedList<Runnable> activeQueue;

    /**
     * Built once by getInstance; its constructor starts the workers.
     */
    private static TileLoader instance;

    public final Worker[] workers = new Worker[] {new Worker()};

    private TileLoader() {
        for (Worker worker : this.workers) {
            worker.start();
        }
    }

    /**
     * Synchronized, so two callers cannot build two loaders and start two sets of threads.
     */
    public static synchronized TileLoader getInstance() {
        if (instance == null) {
            instance = new TileLoader();
        }
        return instance;
    }

    /**
     * Runs the loads of the active queue one by one.
     */
    public static final class Worker extends Thread {

        Worker() {
            super("TileLoader");
            // A daemon, so an idle worker never keeps the process alive.
            this.setDaemon(true);
        }

        @Override
        public void run() {
            // Holds its own monitor while checking and waiting, so a notify sent under that
            // monitor after filling the queue is never lost.
            while (true) {
                Runnable load = null;
                synchronized (this) {
                    // Read once, since the volatile field may change between the null check and
                    // the poll.
                    LinkedList<Runnable> queue = activeQueue;
                    if (queue != null) {
                        synchronized (queue) {
                            // Polled under the queue's lock, so whoever adds must lock the queue
                            // too.
                            load = queue.poll();
                        }
                    }
                    if (load == null) {
                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                            // An interrupt ends the worker for good.
                            return;
                        }
                        continue;
                    }
                }
                // Run outside both locks, so filling or notifying never waits on a slow tile.
                load.run();
            }
        }
    }
}
