/*
 * A subclass's search runs on a new thread and reports ports through notifyFound, which passes
 * each port name on once. searchPorts collects these reports under a lock and stops them by
 * clearing running after the time limit.
 */
package com.starmicronics.stario;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs a search on its own thread for a fixed time and reports each port name once.
 */
abstract class PortSearcher {
    /**
     * volatile so the search thread, through isRunning, sees the false written by searchPorts once
     * the time is up.
     */
    private volatile boolean running;
    /**
     * Never cleared, so a name reported in an earlier searchPorts call on the same instance is
     * skipped in later calls.
     */
    private final Set<String> foundPortNames = new HashSet<>();

    protected abstract void search(SearchCallback callback);

    boolean isRunning() {
        return running;
    }

    protected void notifyFound(PortInfo info, SearchCallback callback) {
        synchronized (foundPortNames) {
            // add returns false for a name already seen; the callback runs outside the lock.
            if (!foundPortNames.add(info.getPortName())) {
                return;
            }
        }
        callback.onFound(info);
    }

    /**
     * Searches for searchMillis and returns the ports found, each once, in the order found.
     */
    List<PortInfo> searchPorts(int searchMillis) {
        final List<PortInfo> found = new ArrayList<>();
        final SearchCallback callback = new SearchCallback() {
            @Override
            public void onFound(PortInfo portInfo) {
                synchronized (found) {
                    found.add(portInfo);
                }
            }
        };

        // Set before the thread starts so that search sees true from its first check.
        running = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                search(callback);
            }
        };
        thread.start();

        try {
            // Waits at most searchMillis; the second join then waits without a limit, so the call
            // lasts until search returns.
            thread.join(searchMillis);
        } catch (InterruptedException ignored) {
        }
        running = false;
        try {
            thread.join();
        } catch (InterruptedException ignored) {
        }

        // A copy is taken under the lock because the search thread may still add through the
        // callback.
        synchronized (found) {
            return new ArrayList<>(found);
        }
    }
}
