/*
 * Adds and removes BackPressDispatcher instances on whatever implements this registry.
 */
package app.listener;

public interface ListenerRegistry {
    void registerListener(BackPressDispatcher dispatcher);

    void unregisterListener(BackPressDispatcher dispatcher);
}
