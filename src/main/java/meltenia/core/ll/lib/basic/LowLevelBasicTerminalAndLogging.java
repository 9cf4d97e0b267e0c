/*
 * Prints one log line to standard output, prefixed by the local date-time.
 */
package meltenia.core.ll.lib.basic;

import java.time.LocalDateTime;

public class LowLevelBasicTerminalAndLogging {

    public static void printLogLine(String line) {
        System.out.println(LocalDateTime.now() + " " + line);
    }
}
