/*
 * Single query that reports whether the implementing object is ready.
 */
package app.listener;

public interface ReadyCheck {
    boolean isReady();
}
