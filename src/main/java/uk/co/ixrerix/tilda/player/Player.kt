/*
 * Defines the playback contract: an implementation reports its state, elapsed seconds and last
 * file, and the time text and three status flags are derived from those values.
 */
package uk.co.ixrerix.tilda.player

import java.io.File
import uk.co.ixrerix.tilda.humanTime

interface Player {

    val playerState: PlayerState

    fun play(file: File)

    fun stop()

    fun pause()

    fun unPause()

    val latestFile: File?
    val seconds: Int
    val time: String
        get() = humanTime(seconds)

    fun addListener(listener: PlayerListener)
    fun removeListener(listener: PlayerListener)

    val isPlaying: Boolean
        get() = playerState == PlayerState.PLAYING

    val isPaused: Boolean
        get() = playerState == PlayerState.PAUSED

    /**
     * IDLE counts as stopped alongside STOPPED.
     */
    val isStopped: Boolean
        get() = playerState == PlayerState.STOPPED || playerState == PlayerState.IDLE
}

/**
 * Shared mutable instance; assigning another Player here changes which implementation code reading
 * this property uses.
 */
var player: Player = DefaultPlayer()
