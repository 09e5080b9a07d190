/*
 * Stand-in for the framework class ilog.views.tiling.IlvThreadedTileLoader, which can't be had
 * here. Written from its callers in this project: runs the loads and releases of another
 * loader on one background thread, in request order, or directly when not threaded. It is saved
 * with the loader it runs, when that one is persistent.
 */
package ilog.views.tiling;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public class IlvThreadedTileLoader implements IlvTileLoader, IlvPersistentObject {
    /** Enqueue policy: every request is queued. */
    public static final int APPEND_TASK = 0;
    /** Enqueue policy: a request cancels a queued opposite request (load/release) for the same tile. */
    public static final int REPLACE_OPPOSITE_TASK = 1;

    private final IlvTileLoader loader;
    private final boolean threaded;
    private final LinkedList<Object[]> tasks = new LinkedList<Object[]>();
    private int policy = APPEND_TASK;
    private int priority = Thread.NORM_PRIORITY;
    private Thread worker;

    /** Wraps <code>loader</code>; with <code>threaded</code> false, calls pass straight through. */
    public IlvThreadedTileLoader(IlvTileLoader loader, boolean threaded) {
        this.loader = loader;
        this.threaded = threaded;
    }

    /** Reads a loader written by {@link #write}. */
    public IlvThreadedTileLoader(IlvInputStream stream) throws IlvReadFileException {
        this((IlvTileLoader) stream.readPersistentObject("loader"), stream.readBoolean("threaded"));
        policy = stream.readInt("policy");
        priority = stream.readInt("priority");
    }

    public void write(IlvOutputStream stream) throws IOException {
        stream.write("loader", (IlvPersistentObject) loader);
        stream.write("threaded", threaded);
        stream.write("policy", policy);
        stream.write("priority", priority);
    }

    public void setEnqueuePolicy(int policy) {
        this.policy = policy;
    }

    /** Sets the priority of the loading thread. */
    public void setThreadPriority(int priority) {
        this.priority = priority;
        if (worker != null)
            worker.setPriority(priority);
    }

    public void load(IlvTile tile) throws Exception {
        if (threaded)
            enqueue(tile, true);
        else
            loader.load(tile);
    }

    public void release(IlvTile tile) {
        if (threaded)
            enqueue(tile, false);
        else
            loader.release(tile);
    }

    public boolean isPersistent() {
        return loader.isPersistent();
    }

    private synchronized void enqueue(IlvTile tile, boolean load) {
        if (policy == REPLACE_OPPOSITE_TASK)
            for (Iterator<Object[]> it = tasks.iterator(); it.hasNext();) {
                Object[] t = it.next();
                if (t[0] == tile && !t[1].equals(load))
                    it.remove();
            }
        tasks.addLast(new Object[] { tile, load });
        if (worker == null) {
            worker = new Thread("IlvThreadedTileLoader") {
                public void run() {
                    runTasks();
                }
            };
            worker.setDaemon(true);
            worker.setPriority(priority);
            worker.start();
        }
        notifyAll();
    }

    private void runTasks() {
        while (true) {
            Object[] task;
            synchronized (this) {
                while (tasks.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                task = tasks.removeFirst();
            }
            IlvTile tile = (IlvTile) task[0];
            try {
                if ((Boolean) task[1])
                    loader.load(tile);
                else
                    loader.release(tile);
            } catch (Exception e) {
                tile.notifyError(e);
            }
        }
    }
}
