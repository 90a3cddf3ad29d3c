package session

sealed interface SessionState {
    /**
     * The start value of SessionStore.state and the value after handling.
     */
    object Idle : SessionState

    /**
     * config holds the runtime permissions the app still has to ask for.
     */
    class Ready(val config: List<String>) : SessionState
}
