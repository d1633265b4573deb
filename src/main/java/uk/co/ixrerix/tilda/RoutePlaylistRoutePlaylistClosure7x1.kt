package uk.co.ixrerix.tilda

import org.jetbrains.exposed.sql.Transaction

import uk.co.ixrerix.tilda.model.Playlist

internal object RoutePlaylistRoutePlaylistClosure7x1 : (Transaction) -> Playlist {
    override fun invoke(transaction: Transaction): Playlist {
        return Playlist.new(NewPlaylistInit)
    }
}
