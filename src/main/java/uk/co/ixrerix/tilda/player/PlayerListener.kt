/*
 * Callback holding both the previous and the new PlayerState for each change reported to it.
 */
package uk.co.ixrerix.tilda.player

interface PlayerListener {

    fun stateChanged(oldState: PlayerState, newState: PlayerState)
}
