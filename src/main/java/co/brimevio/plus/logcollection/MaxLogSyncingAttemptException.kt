package co.brimevio.plus.logcollection

/**
 * Thrown when a sync still finds unsent logs after its allowed number of rounds.
 */
class MaxLogSyncingAttemptException : Exception()
