package uk.co.ixrerix.tilda

import io.ktor.application.Application
import io.ktor.http.*
import io.ktor.server.testing.*
import java.io.*
import javax.sound.sampled.*
import kotlin.io.path.createTempDirectory
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.jetbrains.exposed.sql.transactions.transaction
import uk.co.ixrerix.tilda.model.*
import uk.co.ixrerix.tilda.player.*

fun wav(file: File, tags: Map<FieldKey, String> = mapOf()) {
    file.parentFile.mkdirs()
    AudioSystem.write(AudioInputStream(ByteArrayInputStream(ByteArray(16000)), AudioFormat(8000f, 16, 1, true, false), 8000),
        AudioFileFormat.Type.WAVE, file)
    if (tags.isNotEmpty()) AudioFileIO.read(file).apply { tags.forEach { (k, v) -> tagOrCreateAndSetDefault.setField(k, v) } }.commit()
}

/** A new database of three scanned one second songs: "01 One" and "02 Two" of A/B, and "Song" tagged as Ella/Blue. */
fun fixture(): File {
    val dir = createTempDirectory().toFile()
    wav(File(dir, "music/A/B/01 One.wav"))
    wav(File(dir, "music/A/B/02 Two.wav"))
    wav(File(dir, "music/x/Tagged.wav"), mapOf(FieldKey.ARTIST to "Ella", FieldKey.ALBUM to "Blue", FieldKey.TITLE to "Song", FieldKey.TRACK to "3"))
    openDatabase("$dir/t.db")
    transaction {
        KnownSettings.MUSIC_DIRECTORIES.value = "$dir/music"
        KnownSettings.SEARCH_DB.value = "$dir/search"
        KnownSettings.SHOW_QUIT.value = "false"
    }
    player.stop()
    player = DefaultPlayer()
    Controller.start(false)
    Scanner.scan(false)
    return dir
}

fun songId(name: String) = transaction { Song.find { Songs.name eq name }.first().id.value.toString() }

fun app(test: TestApplicationEngine.() -> Unit) = withTestApplication(Application::module, test)

fun TestApplicationEngine.get(uri: String) = handleRequest(HttpMethod.Get, uri).response

fun TestApplicationEngine.post(uri: String, vararg parameters: Pair<String, String>) = handleRequest(HttpMethod.Post, uri) {
    addHeader(HttpHeaders.ContentType, ContentType.Application.FormUrlEncoded.toString())
    setBody(parameters.toList().formUrlEncode())
}.response
