/*
 * STAND-IN for the dorvaza.util.log library, which no registry serves: only what the project calls.
 */
package dorvaza.util.log;

public interface LogListener {
    void log(String text);
}
