/*
 * Records wall-clock millisecond times on start and stop and reports their difference in
 * milliseconds or seconds; both times stay zero until set.
 */
package meltenia.core.ll.lib.basic;

public class StopWatch {

    private long startTime = 0;
    private long stopTime = 0;

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        stopTime = System.currentTimeMillis();
    }

    // milliseconds between start and stop
    public long getElapsedTime() {
        return stopTime - startTime;
    }

    public double getElapsedTimeSecs() {
        return getElapsedTime() / 1000.0;
    }
}
