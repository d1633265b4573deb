/*
 * Returns all playlists from Playlist.all() collected into a list.
 */
package uk.co.ixrerix.tilda

import uk.co.ixrerix.tilda.model.Playlist

internal object ListPlaylistsAction : () -> List<Playlist>? {
    override fun invoke(): List<Playlist>? {
        return Playlist.all().toList()
    }
}
