/*
 * Gives a new playlist its defaults: named "New Playlist", not current, not permanent, looping, at
 * position 0.
 */
package uk.co.ixrerix.tilda

import uk.co.ixrerix.tilda.model.Playlist

internal object NewPlaylistInit: (Playlist) -> Unit {
    override fun invoke(playlist: Playlist) {
        playlist.name = "New Playlist"
        playlist.current = false
        playlist.permanent = false
        playlist.loop = true
        playlist.position = 0
    }
}
