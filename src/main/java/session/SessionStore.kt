package session

import kotlinx.coroutines.flow.MutableStateFlow

object SessionStore {
    /**
     * Ready has no equals, so each new Ready is emitted even with the same list.
     */
    val state = MutableStateFlow<SessionState>(SessionState.Idle)
}
