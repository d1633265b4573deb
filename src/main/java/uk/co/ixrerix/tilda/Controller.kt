/*
 * Singleton that drives playback from database playlists. start opens the search index and
 * registers as a player listener. Adding songs creates Entry rows and may start playing. When the
 * player goes idle, a finished queue entry is deleted and playback advances. add, addAlbum,
 * playlist and playEntry use Exposed entities without opening a transaction, so callers must
 * already hold one.
 */
package uk.co.ixrerix.tilda

import java.io.File
import org.jetbrains.exposed.sql.and
import org.jetbrains.exposed.sql.transactions.transaction
import uk.co.ixrerix.tilda.model.*
import uk.co.ixrerix.tilda.player.*

object Controller : PlayerListener {
    var search: Search? = null
    // Id of the Entry last handed to the player, used to find what just finished.
    private var playing: Int? = null

    fun start(rebuildSearch: Boolean) {
        val path = transaction { KnownSettings.SEARCH_DB.value }
        search = searchFromPath(path)
        // The index is rebuilt on request, or when its directory has no files.
        if (rebuildSearch || File(path).list().isNullOrEmpty()) search?.rebuild()
        player.addListener(this)
    }

    fun addSong(song: Song, queue: Boolean) = add(listOf(song), queue, false).first()

    fun addAlbum(album: Album, queue: Boolean, clear: Boolean) {
        add(Song.find { (Songs.album eq album.id) and (Songs.available eq true) }.sortedBy { it.trackNumber }, queue, clear)
    }

    private fun add(songs: List<Song>, queue: Boolean, clear: Boolean): List<Entry> {
        val playlist = playlist(queue)!!
        if (clear) playlist.entries.forEach { it.delete() }
        // Numbering continues after the last entry. For example, if the last entry is 5, three new
        // songs get 6, 7 and 8; an empty or cleared playlist starts at 1.
        var order = playlist.entries.lastOrNull()?.orderNumber ?: 0
        val entries = songs.map { s -> Entry.new { this.playlist = playlist; song = s; orderNumber = ++order } }
        // Adding to the current playlist starts the first new song at once; queueing only starts
        // playback if the player is stopped.
        if (entries.isNotEmpty() && (!queue || player.isStopped)) playEntry(entries.first())
        return entries
    }

    fun playlist(queue: Boolean) = Playlist.find { (if (queue) Playlists.permanent else Playlists.current) eq true }.firstOrNull()

    fun playEntry(entry: Entry) {
        val playlist = entry.playlist
        // Playing a non-permanent playlist makes it the only current one; playing from the queue
        // leaves that flag unchanged.
        if (!playlist.permanent) Playlist.all().forEach { it.current = it == playlist }
        playlist.position = entry.orderNumber
        playing = entry.id.value
        player.play(File(entry.song.path))
    }

    fun removeEntryAndContinue(entry: Entry) {
        // This is checked before the delete, so playback only skips ahead when the removed entry
        // was actually playing.
        val wasPlaying = entry.id.value == playing && !player.isStopped
        entry.delete()
        if (wasPlaying) playNext()
    }

    fun playNext() = transaction {
        val current = playlist(false)!!
        // Queue entries come first. Otherwise the first entry past the current position plays,
        // wrapping to the first entry only when loop is set; if neither applies, nothing plays.
        val next = playlist(true)!!.entries.firstOrNull()
            ?: current.entries.run { firstOrNull { it.orderNumber > current.position } ?: firstOrNull()?.takeIf { current.loop } }
        next?.let { playEntry(it) }
    }

    override fun stateChanged(oldState: PlayerState, newState: PlayerState) {
        if (newState == PlayerState.IDLE) transaction {
            // A played queue entry is deleted, so the queue's first entry is the next one to play.
            playing?.let { Entry.findById(it) }?.takeIf { it.playlist.permanent }?.delete()
            playNext()
        }
    }
}

private fun searchFromPath(path: String?): Search? {
    // A null or blank path disables search. Null is also returned when the directory cannot be
    // created or Search throws.
    if (path == null || path.isBlank()) return null

    return try {
        val dir = File(path)
        if (dir.isDirectory || dir.mkdirs()) {
            Search(dir)
        } else {
            null
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
