package app.listener

/**
 * Offers a back press to every registered listener and falls back when none of them handled it.
 */
class BackPressDispatcher : ReadyCheck, ListenerRegistry {

    val listeners = ArrayList<ReadyCheck>()
    var parentDispatcher: ListenerRegistry? = null
    var fallback: ReadyCheck? = null

    /**
     * True if any listener reports ready, otherwise the fallback's answer. With no listeners and
     * no fallback, this is false.
     */
    override fun isReady(): Boolean {
        var handled = false
        // every listener is asked, even after one of them has handled it
        for (index in listeners.indices) {
            if (listeners[index].isReady()) {
                handled = true
            }
        }
        return handled || fallback?.isReady() ?: false
    }

    override fun registerListener(backPressListener: BackPressDispatcher) {
        listeners.add(backPressListener)
    }

    override fun unregisterListener(backPressListener: BackPressDispatcher) {
        listeners.remove(backPressListener)
    }

}
