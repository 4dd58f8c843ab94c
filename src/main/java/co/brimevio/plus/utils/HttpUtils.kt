package co.brimevio.plus.utils

/**
 * Shared HTTP helpers, handed to the classes that download content.
 */
class HttpUtils
