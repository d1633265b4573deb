/*
 * States a Player reports; STOPPING matches none of isPlaying, isPaused or isStopped.
 */
package uk.co.ixrerix.tilda.player

enum class PlayerState {
    STOPPED,
    PLAYING,
    IDLE,
    PAUSED,
    STOPPING
}
