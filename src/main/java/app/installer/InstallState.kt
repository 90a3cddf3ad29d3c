package app.installer

/**
 * The install steps: UPDATE (downloading) ends in DOWNLOAD or ERROR, INSTALL in IMPO, CHECK in COMPLETE.
 */
enum class InstallState {
    /**
     * Declared in step order, so the ordinals follow the install sequence.
     */
    UPDATE,
    DOWNLOAD,
    INSTALL,
    IMPO,
    CHECK,
    COMPLETE,
    ERROR,
}
