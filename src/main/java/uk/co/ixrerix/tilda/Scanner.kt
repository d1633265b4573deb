/*
 * Scans the music directories: it reads each file's tags with jaudiotagger, then inserts or
 * updates the Artist, Album and Song rows for that file. After the walk, songs whose paths were
 * not seen are flagged unavailable, or on purge they are deleted along with their playlist entries
 * and any albums or artists left empty. Each file is stored in its own transaction, and the
 * clean-up runs as one transaction after the walk. state reads SCANNING from the start of scan
 * until it returns normally, and the search index is rebuilt last.
 */
package uk.co.ixrerix.tilda

import java.io.File
import java.util.logging.*
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.jaudiotagger.tag.FieldKey.*
import org.jetbrains.exposed.sql.and
import org.jetbrains.exposed.sql.transactions.transaction
import uk.co.ixrerix.tilda.model.*

object Scanner {
    // scan runs on its own thread from main, so Volatile makes each write visible to other threads
    // that read state.
    @Volatile
    var state = ScannerState.IDLE

    fun scan(purge: Boolean) {
        state = ScannerState.SCANNING
        Logger.getLogger("org.jaudiotagger").level = Level.OFF
        // The setting holds every directory in one string joined with File.pathSeparator, which is
        // how main stores it.
        val dirs = transaction { KnownSettings.MUSIC_DIRECTORIES.value }.split(File.pathSeparator)
        // The walk is recursive and keeps only files, sorted by path. scanFile returns null for
        // unreadable files, so the set holds only the paths that were stored successfully.
        val found = dirs.flatMap { File(it).walk().filter { f -> f.isFile }.sorted().mapNotNull(::scanFile).toList() }.toSet()
        transaction {
            // Any song not seen in this walk is handled here. That includes a file that still
            // exists but could no longer be read.
            for (song in Song.all().filter { it.path !in found }) {
                // On purge, the entries that reference the song are deleted before the song
                // itself. Without purge, the row stays and is only flagged unavailable.
                if (purge) Entry.find { Entries.song eq song.id }.forEach { it.delete() } else song.available = false
                if (purge) song.delete()
            }
            if (purge) {
                // Albums are pruned before artists, because removing an album can leave its artist
                // with no albums, and that artist is then removed by the next line.
                Album.all().filter { Song.find { Songs.album eq it.id }.empty() }.forEach { it.delete() }
                Artist.all().filter { Album.find { Albums.artist eq it.id }.empty() }.forEach { it.delete() }
            }
        }
        // The call is skipped when search is not set up and the value is null.
        Controller.search?.rebuild()
        state = ScannerState.IDLE
    }

    // Returns the file's path once its song row has been written, or null when jaudiotagger cannot
    // read the file.
    private fun scanFile(file: File): String? {
        Tilda.logger.fine("Scanning $file")
        val audio = defaultValue(null) { AudioFileIO.read(file) } ?: return null
        // A blank or absent tag makes getFirst(...).ifBlank { null }!! throw, which switches to
        // the fallback. Either result is then capped at 200 characters.
        fun tag(key: FieldKey, fallback: () -> String) =
            defaultWithFallback(fallback) { audio.tag.getFirst(key).ifBlank { null }!! }.maxLength(200)
        // With no artist tag, the directory two levels up is used: Music/Abba/Gold/01 x.mp3 gives
        // "Abba".
        val artistName = tag(ARTIST) { file.parentFile.parentFile.name }
        val albumName = tag(ALBUM) { file.parentFile.name }
        transaction {
            // Artists are matched by name. Albums are matched by artist and name together, so two
            // artists with the same album title get separate albums.
            val artist = Artist.find { Artists.name eq artistName }.firstOrNull() ?: Artist.new { name = artistName }
            val album = Album.find { (Albums.artist eq artist.id) and (Albums.name eq albumName) }.firstOrNull()
                ?: Album.new { this.artist = artist; name = albumName }
            (Song.find { Songs.path eq file.path }.firstOrNull() ?: Song.new {}).apply {
                this.album = album
                name = tag(TITLE) { file.nameWithoutExtension }
                // The fallback uses the leading digits of the file name: "07 Song.mp3" gives "07",
                // which becomes 7. A tag such as "3/12", or a name with no leading digits, fails
                // toInt and gives 0.
                trackNumber = tag(TRACK) { file.name.takeWhile { it.isDigit() } }.let { defaultValue(0) { it.toInt() } }
                seconds = defaultValue(0) { audio.audioHeader.trackLength }
                path = file.path
                // Setting this to true restores a song that an earlier scan had flagged
                // unavailable.
                available = true
            }
        }
        return file.path
    }
}

/**
 * fallback is only invoked when value throws, so a costly or throwing fallback runs only on
 * failure.
 */
private fun <T> defaultWithFallback(fallback: () -> T, value: () -> T): T {
    return try {
        value()
    } catch (e: Exception) {
        fallback()
    }
}

/**
 * Unlike defaultWithFallback, the fallback here is an already computed value.
 */
private fun <T> defaultValue(fallback: T, value: () -> T): T {
    return try {
        value()
    } catch (e: Exception) {
        fallback
    }
}


/**
 * The result is at most l characters including the suffix. With l = 200, a 250-character name
 * becomes 199 characters plus "…". Strings of length l or shorter are returned unchanged.
 */
private fun String.maxLength(l: Int, suffix: String = "…") =
        if (length > l) substring(0, l - suffix.length) + suffix else this
