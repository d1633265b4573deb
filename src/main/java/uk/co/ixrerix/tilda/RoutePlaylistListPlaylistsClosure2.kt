package uk.co.ixrerix.tilda

import uk.co.ixrerix.tilda.model.Playlist

internal object RoutePlaylistListPlaylistsClosure2 : () -> List<Playlist>? {
    override fun invoke(): List<Playlist>? {
        return Playlist.all().toList()
    }
}
