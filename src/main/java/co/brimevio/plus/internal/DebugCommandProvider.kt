/*
 * Lets a part list its debug commands and run one by id. BrimevioInternals.runDebugCommand offers
 * an id to each provider until one claims it, and a command that needs text gets it from
 * DebugInput as a Single.
 */
package co.brimevio.plus.internal

import io.reactivex.Single

/**
 * Offers debug commands of one part.
 */
interface DebugCommandProvider {
    /**
     * Group -> (label -> command id).
     */
    fun getCommands(): Map<String, Any>

    /**
     * Runs the command and returns true if this provider owns [commandId]; false otherwise.
     */
    fun handleCommand(commandId: String, input: DebugInput): Boolean
}

/**
 * Asks the person running a debug command for text.
 */
interface DebugInput {
    fun prompt(title: String, message: String, default: String? = null): Single<String>
}
