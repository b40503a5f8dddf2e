/*
 * STAND-IN for the dorvaza.util.log library, which no registry serves: only what the project calls.
 */
package dorvaza.util.log;

import java.util.ArrayList;
import java.util.List;

public class Log {
    // The verbose level from which debug text is shown; the default level shows nothing.
    private static final int DEBUG = 6;
    private static final List<LogListener> listeners = new ArrayList<>();
    private static int verboseLevel;

    public static void addLogListener(LogListener listener) {
        listeners.add(listener);
    }

    public static void setVerboseLevel(int level) {
        verboseLevel = level;
    }

    public static void debug(String text) {
        if (verboseLevel >= DEBUG) {
            for (LogListener listener : listeners) {
                listener.log(text);
            }
        }
    }
}
