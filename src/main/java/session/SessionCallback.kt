package session

/**
 * Called once a Ready session was handled: back to Idle, so a lifecycle restart does not ask again.
 */
class SessionCallback : () -> Unit {
    override fun invoke() {
        // Overwrites the current state, whether or not it is Ready.
        SessionStore.state.value = SessionState.Idle
    }
}
