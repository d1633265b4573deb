/*
 * Serves GET "view" under its parent route: it reads a required songId, looks the song up, and
 * answers with either a JSON map of the song's fields or a FreeMarker page. viewSong handles both
 * kinds of response. It loads the album and artist first, because both kinds of output read them.
 */
package uk.co.ixrerix.tilda

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.freemarker.FreeMarkerContent
import io.ktor.routing.Route
import io.ktor.routing.get
import uk.co.ixrerix.tilda.model.Song
import uk.co.ixrerix.tilda.player.player

fun Route.routeSong() {

    get("view") {
        // When the parameter is absent or unusable, the helper yields null and the handler ends
        // here without rendering anything.
        val songId = call.requiredIntParameter("songId") ?: return@get
        val type = call.viewType()
        call.viewSong(type, songId)
    }

}

private suspend fun ApplicationCall.viewSong(viewType: ViewType, songId: Int) {
    // A null result from findOrError ends the call, so the code below always has a song.
    val song = findOrError(viewType, "Song") { Song.findById(songId) } ?: return
    // Force the lazy album and artist to load before rendering.
    song.lazyAlbum.lazyArtist
    if (viewType == ViewType.JSON) {
        // The album and artist ids and names are read through song.album, which the line above
        // already loaded.
        val map = mapOf(
                "songId" to song.id.value,
                "albumId" to song.album.id.value,
                "artistId" to song.album.artist.id.value,
                "songName" to song.name,
                "artistName" to song.album.artist.name,
                "albumName" to song.album.name,
                "trackNumber" to song.trackNumber,
                "seconds" to song.seconds,
                "path" to song.path
        )
        respondJson(map)
    } else {
        // PRETTY picks song-pretty.ftlh. Every other non-JSON type (NORMAL) picks song.ftlh. The
        // model also passes the player and the search object, which may be null, to the template.
        val fm = FreeMarkerContent(
                if (viewType == ViewType.PRETTY) "song-pretty.ftlh" else "song.ftlh",
                mapOf("song" to song,
                        "player" to player,
                        "search" to Controller.search),
                "e")
        respondFreemarker(fm)
    }
}
