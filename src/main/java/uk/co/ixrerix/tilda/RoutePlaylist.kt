/*
 * Registers the playlist routes on a Route: listing, creating, adding songs or albums, and
 * playing, removing or deleting by id. The id-based routes share act, which receives the form body
 * once and reads an id parameter named after the entity. It wraps the resulting deferred action in
 * findOrError and calls respondOk only when that returns non-null. Listing answers with JSON or
 * with a FreeMarker page, chosen by view type.
 */
package uk.co.ixrerix.tilda

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.freemarker.FreeMarkerContent
import io.ktor.http.Parameters
import io.ktor.request.receive
import io.ktor.routing.*
import org.jetbrains.exposed.sql.transactions.transaction
import uk.co.ixrerix.tilda.model.Playlist
import uk.co.ixrerix.tilda.player.player

fun Route.routePlaylist() {

    get("list") { call.listPlaylists(call.viewType()) }

    post("new") { transaction(statement = NewPlaylistAction); call.respondOk(call.viewType()) }

    post("addSong", AddSongHandler())
    post("addAlbum", AddAlbumHandler())
    post("play") { call.act("Entry", ::PlayEntryAction) }
    post("remove") { call.act("Entry", ::RemoveEntryAction) }
    post("delete") {
        // A current or permanent playlist is skipped, so the action yields null; otherwise its
        // entries are deleted before the playlist itself.
        call.act("Playlist") { id ->
            { Playlist.findById(id)?.takeUnless { it.current || it.permanent }?.run { entries.forEach { it.delete() }; delete() } }
        }
    }
}

private suspend fun ApplicationCall.act(name: String, action: (Int) -> () -> Unit?) {
    val parameters = receive<Parameters>()
    val viewType = viewType(parameters)
    // For name "Entry" this reads entryId, and for "Playlist" it reads playlistId.
    val id = requiredIntParameter("${name.lowercase()}Id", parameters) ?: return
    findOrError(viewType, name, action(id)) ?: return
    respondOk(viewType)
}

private suspend fun ApplicationCall.listPlaylists(viewType: ViewType) {
    val playlists = findOrError(viewType, "Playlists", ListPlaylistsAction) ?: return
    if (viewType == ViewType.JSON) {
        respondJson(playlists.map { p ->
            mapOf("playlistId" to p.id.value, "name" to p.name,
                "entries" to p.lazyEntries.map { mapOf("entryId" to it.id.value, "songId" to it.lazySong.id.value, "songName" to it.lazySong.name) })
        })
    } else {
        respondFreemarker(FreeMarkerContent("playlists.ftlh", mapOf("playlists" to playlists, "player" to player, "search" to Controller.search), "e"))
    }
}
