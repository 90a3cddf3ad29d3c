package premium

/**
 * NotChecked until the store answers; LoadingError after a lost connection.
 */
enum class PurchaseStatus {
    NotChecked,
    LoadingError,
    /**
     * Yes makes PurchaseStatusHandler leave the billing screen.
     */
    Yes,
    Not,
}
