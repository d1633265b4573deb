package uk.co.ixrerix.tilda.player

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import uk.co.ixrerix.tilda.Tilda

/** The state, time and listeners of every player; [H] controls one playing file. */
abstract class AbstractPlayer<H : Any> : Player {

    private val listeners = CopyOnWriteArrayList<PlayerListener>()
    protected var handle: H? = null
    private var played = 0L
    private var since = 0L

    override var latestFile: File? = null

    override val seconds: Int
        get() = ((played + if (isPlaying) System.currentTimeMillis() - since else 0) / 1000).toInt()

    override var playerState = PlayerState.STOPPED
        protected set(value) {
            val old = field
            val now = System.currentTimeMillis()
            if (old == PlayerState.PLAYING) played += now - since
            since = now
            field = value
            listeners.forEach { it.stateChanged(old, value) }
        }

    protected abstract fun open(file: File): H

    /** Waits until [handle] ends; true when it played to the end. */
    protected abstract fun await(handle: H): Boolean

    protected abstract fun halt(handle: H)
    protected abstract fun pause(handle: H)
    protected abstract fun unPause(handle: H)

    override fun play(file: File) {
        handle?.let { handle = null; halt(it) }
        latestFile = file
        played = 0
        val h = try {
            open(file)
        } catch (e: Exception) {
            Tilda.logger.warning("Cannot play $file : $e")
            playerState = PlayerState.STOPPED
            return
        }
        handle = h
        playerState = PlayerState.PLAYING
        thread(isDaemon = true) {
            val ok = try {
                await(h)
            } catch (e: Exception) {
                Tilda.logger.warning("Cannot play $file : $e")
                false
            }
            if (handle === h) {
                handle = null
                playerState = if (ok && playerState != PlayerState.STOPPING) PlayerState.IDLE else PlayerState.STOPPED
            }
        }
    }

    override fun stop() {
        handle?.let { playerState = PlayerState.STOPPING; halt(it) }
    }

    override fun pause() {
        handle?.takeIf { isPlaying }?.let { pause(it); playerState = PlayerState.PAUSED }
    }

    override fun unPause() {
        handle?.takeIf { isPaused }?.let { unPause(it); playerState = PlayerState.PLAYING }
    }

    override fun addListener(listener: PlayerListener) {
        listeners.addIfAbsent(listener)
    }

    override fun removeListener(listener: PlayerListener) {
        listeners.remove(listener)
    }
}
