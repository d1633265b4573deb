/*
 * Runs the program end to end against a fresh fixture: three short WAV files, a rebuilt test
 * database whose settings point at them, a DefaultPlayer and a first scan. Tests then drive the
 * routes through Ktor's test engine, call the player and scanner directly, or start separate JVMs
 * for the command line. Playback runs on other threads, so many checks poll with eventually or
 * sleep first.
 */
package uk.co.ixrerix.tilda

import io.ktor.application.Application
import io.ktor.http.*
import io.ktor.http.HttpStatusCode.Companion.BadRequest
import io.ktor.http.HttpStatusCode.Companion.NotFound
import io.ktor.server.testing.*
import java.io.*
import java.net.URL
import javax.sound.sampled.*
import kotlin.io.path.createTempDirectory
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey.*
import org.jetbrains.exposed.sql.transactions.transaction
import org.junit.Assert.*
import org.junit.Test
import uk.co.ixrerix.tilda.model.*
import uk.co.ixrerix.tilda.model.KnownSettings.*
import uk.co.ixrerix.tilda.player.*

class TildaTest {
    // Reassigned per player in playsQueueThenPlaylistWithEachPlayer, so each player gets fresh
    // files.
    private var dir = fixture()

    /** Songs 1, 2 (album 1) and 3, two seconds each; one database file, as each thread keeps its first. */
    private fun fixture(): File = createTempDirectory().toFile().also { dir ->
        for (name in listOf("x/Tagged", "A/B/01 One", "A/B/02 Two")) File(dir, "music/$name.wav").run {
            parentFile.mkdirs()
            // 32000 zero bytes make 16000 frames of 16-bit mono; at 8000 Hz that is two seconds.
            AudioSystem.write(AudioInputStream(ByteArrayInputStream(ByteArray(32000)), AudioFormat(8000f, 16, 1, true, false), 16000),
                AudioFileFormat.Type.WAVE, this)
        }
        // Only Tagged gets tags; scanPurgeAndRebuild expects the other two files to take artist A,
        // album B and their names from their paths.
        AudioFileIO.read(File(dir, "music/x/Tagged.wav")).apply {
            tagOrCreateAndSetDefault.run { setField(ARTIST, "Ella"); setField(ALBUM, "Blue"); setField(TITLE, "Song"); setField(TRACK, "3") }
        }.commit()
        openDatabase("target/test.db", rebuild = true)
        transaction {
            MUSIC_DIRECTORIES.value = "$dir/music"
            SEARCH_DB.value = "$dir/search"
            SHOW_QUIT.value = "false"
        }
        // Stops whatever an earlier test left playing before swapping players.
        player.stop()
        player = DefaultPlayer()
        Controller.start(false)
        Scanner.scan(false)
    }

    private fun app(test: TestApplicationEngine.() -> Unit) = withTestApplication(Application::module, test)

    private fun TestApplicationEngine.get(uri: String) = handleRequest(HttpMethod.Get, uri).response

    private fun TestApplicationEngine.page(uri: String) = get(uri).content!!

    private fun TestApplicationEngine.post(uri: String, body: String = "") = handleRequest(HttpMethod.Post, uri) {
        addHeader(HttpHeaders.ContentType, "application/x-www-form-urlencoded")
        setBody(body)
    }.response

    // Starts a fresh JVM on the main class, with the test classpath minus its logback entries and
    // with Java preferences rooted under dir.
    private fun tilda(vararg args: String) = ProcessBuilder("java", "-Djava.util.prefs.userRoot=$dir", "-cp",
        System.getProperty("java.class.path").split(':').filter { "logback" !in it }.joinToString(":"),
        "uk.co.ixrerix.tilda.TildaKt", *args).redirectErrorStream(true).start()

    private fun Process.output() = inputStream.bufferedReader().readText()

    private fun <T> eventually(check: () -> T): T {
        // Up to 80 tries 100 ms apart, about eight seconds, then one last try whose failure
        // propagates.
        repeat(80) { runCatching(check).onSuccess { return it }; Thread.sleep(100) }
        return check()
    }

    // Port 8931 is the one commandLine passes with --port.
    private fun fetch(path: String) = eventually { URL("http://localhost:8931$path").readText() }

    private fun playing(name: String) = eventually { assertTrue(name, player.isPlaying && player.latestFile?.name == name) }

    private fun songs() = transaction { Song.all().map { "${it.name} ${it.trackNumber} ${it.seconds} ${it.album.name} ${it.album.artist.name} ${it.available}" } }

    @Test
    fun settings() = app {
        for (set in listOf(true, false)) {
            // Leaving out set turns SHOW_QUIT off, which must hide Quit on the list page.
            post("/settings/update", "settingId=SHOW_QUIT" + if (set) "&set=1" else "")
            assertEquals(set, page("/settings/list").run { "IDLE" in this && "/music" in this && "Quit" in this })
        }
        assertEquals(BadRequest, post("/settings/update").status())
    }

    @Test
    fun song() = app {
        assertTrue("Blue by Ella, track 3, 2 seconds" in page("/song/view?songId=3"))
        assertTrue("4em\">Song<br>Blue<br>Ella" in page("/song/view?songId=3&pretty=1"))
        assertTrue(""""artistName":"Ella","albumName":"Blue"""" in page("/song/view?songId=3&json=1"))
        assertEquals(BadRequest, get("/song/view?songId=x").status())
        assertEquals(NotFound, get("/song/view?songId=9").status())
    }

    @Test
    fun playlists() = app {
        post("/playlist/new")
        post("/playlist/addSong", "songId=3")
        // Expected to start the album's first song at once.
        post("/playlist/addAlbum", "albumId=1&play=1")
        assertEquals("01 One.wav", player.latestFile?.name)
        // Lets play time build up, so the next check shows it reset to 0.
        Thread.sleep(1200)
        post("/playlist/play", "entryId=3")
        assertEquals("02 Two.wav 0", "${player.latestFile?.name} ${player.seconds}")
        post("/playlist/remove", "entryId=3")
        assertEquals("Tagged.wav", player.latestFile?.name)
        assertTrue(page("/playlist/list?json=1").run { "New Playlist" in this && "01 One" in this && "02 Two" !in this })
        // Only New Playlist is expected to disappear; Queue stays listed.
        for (id in 1..3) post("/playlist/delete", "playlistId=$id")
        assertTrue(page("/playlist/list").run { "New Playlist" !in this && "Queue" in this && "default" in this })
        assertEquals(BadRequest, post("/playlist/addSong").status())
        assertEquals(NotFound, post("/playlist/play", "entryId=9").status())
    }

    @Test
    fun playsQueueThenPlaylistWithEachPlayer() = players.values.forEach { newPlayer ->
        dir = fixture()
        player = newPlayer()
        Controller.start(false)
        app {
            post("/playlist/addAlbum", "albumId=1&play=1")
            post("/playlist/addSong", "songId=3")
            // Each name is polled in turn, so this asserts the play order, which ends back at 01
            // One.
            listOf("01 One.wav", "Tagged.wav", "02 Two.wav", "01 One.wav").forEach(::playing)
            post("/player/pause")
            assertTrue("PAUSED" in page("/playlist/list"))
            post("/player/unPause")
            playing("01 One.wav")
            post("/player/stop")
            Thread.sleep(1500)
            assertTrue(page("/playlist/list").run { "STOPPED" in this && "01 One.wav" in this })
            // Text in place of audio makes open fail, so play should leave the player STOPPED with
            // latestFile already set.
            File(dir, "music/A/B/01 One.wav").writeText("broken")
            post("/playlist/addSong", "songId=1&play=1")
            Thread.sleep(1500)
            assertTrue(player.isStopped && player.latestFile?.name == "01 One.wav")
        }
    }

    @Test
    fun scanPurgeAndRebuild() {
        assertEquals(listOf("01 One 1 2 B A true", "02 Two 2 2 B A true", "Song 3 2 Blue Ella true"), songs())
        // Queues song 3 so that the purge below must also remove an entry.
        transaction { Controller.addSong(Song[3], true) }
        File(dir, "music/x/Tagged.wav").delete()
        Scanner.scan(false)
        assertEquals("Song 3 2 Blue Ella false", songs()[2])
        // The purge is expected to drop the missing song together with its entry, album and
        // artist.
        Scanner.scan(true)
        assertEquals(listOf(2L, 0L, 1L, 1L), transaction { listOf(Song.count(), Entry.count(), Album.count(), Artist.count()) })
        // Rebuilding empties the songs but keeps the settings, as the next assertion checks.
        openDatabase("target/test.db", rebuild = true)
        assertEquals("$dir/music", transaction { assertEquals(0, Song.count()); MUSIC_DIRECTORIES.value })
    }

    @Test
    fun search() = app {
        assertTrue("Song" in page("/search?query=ella"))
        assertTrue("02 Two" in page("/search?query=two&json=1"))
        // An unparsable query must give BadRequest rather than fail.
        assertEquals(BadRequest, get("/search?query=a:(").status())
        File(dir, "search").deleteRecursively()
        // Restarting after the index directory is gone must leave search working again.
        Controller.start(false)
        assertTrue("Song" in page("/search?query=blue"))
        Controller.search = null
        assertEquals(BadRequest, get("/search?query=blue").status())
    }

    @Test
    fun commandLine() {
        assertTrue("Usage" in tilda("--help").output())
        assertTrue(tilda("--bogus").run { waitFor() == 1 && "Unknown option" in output() })
        assertTrue(tilda("--port", "abc").run { waitFor() == 1 && "Usage" in output() })
        // First instance, on port 8931 with the test database, a scan of the fixture music and
        // debug logging.
        val first = tilda("--db", "target/test.db", "--port", "8931", "--showQuit", "--skin", "alternate", "--debug", "--scan", "$dir/music")
        assertTrue("#222" in fetch("/skin/style.css"))
        assertEquals(0, tilda("--stop").waitFor())
        // Read only after --stop, since readText waits for the process to end.
        assertTrue(first.output().run { "FINE: Scanning" in this && "tilda on port" in this })
        // Although it is given no --db or --port, it still serves the same settings on 8931, so
        // those choices persist between runs.
        val second = tilda("--hideQuit", "--silent")
        assertTrue("$dir/music" in fetch("/settings/list"))
        assertNotEquals(0, tilda("--stop").waitFor())
        fetch("/")
        // available() limits the read to output already buffered, so the read does not block;
        // --silent should keep the startup line out of it.
        assertFalse("tilda on port" in second.inputStream.run { String(readNBytes(available())) })
        second.destroy()
    }
}
