package co.brimevio.plus.internal

/**
 * Marks a part's public API, registered in [BrimevioInternals].
 */
interface BrimevioServiceApi
