/*
 * Pauses the calling thread for whole seconds, ignoring any interruption.
 */
package meltenia.core.lib.basic;

public class common {

    public static void sleepSec(int sec) {
        try {
            Thread.sleep(sec * 1000L);
        } catch (InterruptedException e) {
        }
    }
}
