/*
 * Implements the Player behaviour every backend shares, leaving subclasses only the operations on
 * one handle. play halts the current handle, opens the file and starts a daemon thread that waits
 * on the new handle. The handle field marks which handle is current, so a finishing thread changes
 * state only if its handle still is. Every state change goes through the setter, which keeps the
 * play time and notifies listeners.
 */
package uk.co.ixrerix.tilda.player

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import uk.co.ixrerix.tilda.Tilda
import uk.co.ixrerix.tilda.player.PlayerState.*

/** State, time and listeners of all players; [H] controls one playing file. */
abstract class AbstractPlayer<H : Any> : Player {

    private val listeners = CopyOnWriteArrayList<PlayerListener>()
    protected var handle: H? = null
    private var played = 0L
    private var since = 0L

    override var latestFile: File? = null

    override val seconds: Int
        get() = ((played + if (isPlaying) System.currentTimeMillis() - since else 0) / 1000).toInt()

    override var playerState = STOPPED
        // Leaving PLAYING adds the time since the last change to played: 3000 ms of play followed
        // by a pause leaves played at 3000 and seconds at 3.
        protected set(value) {
            val old = field
            val now = System.currentTimeMillis()
            if (old == PLAYING) played += now - since
            since = now
            field = value
            listeners.forEach { it.stateChanged(old, value) }
        }

    protected abstract fun open(file: File): H

    protected abstract fun await(handle: H): Boolean

    protected abstract fun halt(handle: H)
    protected abstract fun pause(handle: H)
    protected abstract fun unPause(handle: H)

    override fun play(file: File) {
        // Clearing handle first means the halted handle's thread no longer sees itself as current.
        handle?.let { handle = null; halt(it) }
        latestFile = file
        val h = runCatching { open(file) }.onFailure { warn(file, it) }.getOrNull() ?: return run { playerState = STOPPED; played = 0 }
        handle = h
        playerState = PLAYING
        // Reset after the setter, which may have added earlier playing time.
        played = 0
        thread(isDaemon = true) {
            val ok = runCatching { await(h) }.onFailure { warn(file, it) }.getOrDefault(false)
            if (handle === h) {
                handle = null
                // STOPPING, set by stop, turns even a clean finish into STOPPED.
                playerState = if (ok && playerState != STOPPING) IDLE else STOPPED
            }
        }
    }

    private fun warn(file: File, e: Throwable) = Tilda.logger.warning("Cannot play $file : $e")

    override fun stop() {
        handle?.let { playerState = STOPPING; halt(it) }
    }

    override fun pause() {
        handle?.takeIf { isPlaying }?.let { pause(it); playerState = PAUSED }
    }

    override fun unPause() {
        handle?.takeIf { isPaused }?.let { unPause(it); playerState = PLAYING }
    }

    override fun addListener(listener: PlayerListener) { listeners.addIfAbsent(listener) }

    override fun removeListener(listener: PlayerListener) { listeners.remove(listener) }
}
