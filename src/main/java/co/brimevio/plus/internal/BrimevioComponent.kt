package co.brimevio.plus.internal

/**
 * Marks a part's dependency component, registered in [BrimevioInternals].
 */
interface BrimevioComponent
