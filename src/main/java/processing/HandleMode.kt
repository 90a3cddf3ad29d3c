package processing

enum class HandleMode {
    /**
     * The only mode; InputHandler asks for permissions only in it.
     */
    MAIN,
}
