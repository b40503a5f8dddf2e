/*
 * STAND-IN for the dorvaza.util.log library, which no registry serves: only what the project calls.
 */
package dorvaza.util.log;

/**
 * Prints each text on standard output.
 */
public class StreamLog implements LogListener {
    public void log(String text) {
        System.out.println(text);
    }
}
