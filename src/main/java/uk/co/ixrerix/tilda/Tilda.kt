/*
 * Starts the program. It parses command-line options, opens the SQLite database, writes the
 * options into stored settings and reads back the effective ones, picks the player, then starts
 * the controller, an optional background scan and the Netty web server. The order matters: the
 * database must be open before any transaction, and settings are written before they are read, so
 * values from this command line override the stored ones. module wires the routes for songs,
 * settings, playlists, player controls, search, quit and the static skin files.
 */
package uk.co.ixrerix.tilda

import freemarker.cache.ClassTemplateLoader
import io.ktor.application.*
import io.ktor.features.ContentNegotiation
import io.ktor.freemarker.*
import io.ktor.gson.gson
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.*
import io.ktor.response.respondRedirect
import io.ktor.routing.*
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import java.io.File
import java.util.logging.*
import java.util.prefs.Preferences
import kotlin.concurrent.thread
import kotlin.system.exitProcess
import org.jetbrains.exposed.sql.*
import org.jetbrains.exposed.sql.transactions.*
import uk.co.ixrerix.tilda.model.*
import uk.co.ixrerix.tilda.model.KnownSettings.*
import uk.co.ixrerix.tilda.player.*

object Tilda {
    val logger = Logger.getLogger("tilda")
}

/**
 * Maps each --player name to its constructor. main checks names given on the command line, and
 * getValue looks up the stored name.
 */
val players = mapOf("default" to ::DefaultPlayer, "sox" to ::SoxPlayer, "omx" to ::OmxPlayer)

fun openDatabase(path: String, rebuild: Boolean = false, deletePlaylists: Boolean = false) {
    // keepLoadedReferencesOutOfTransaction lets references loaded inside a transaction still be
    // read after it ends.
    TransactionManager.defaultDatabase = Database.connect("jdbc:sqlite:$path", databaseConfig = DatabaseConfig { keepLoadedReferencesOutOfTransaction = true })
    transaction {
        val tables = arrayOf(Entries, Playlists, Songs, Albums, Artists)
        // Settings is left out of the list, so a rebuild drops every other table but keeps the
        // stored settings.
        if (rebuild) SchemaUtils.drop(*tables)
        // create leaves tables that already exist in place, so this is harmless on every start.
        SchemaUtils.create(Settings, *tables)
        // Entries are cleared before Playlists because entries belong to playlists.
        if (deletePlaylists) listOf(Entries, Playlists).forEach { it.deleteAll() }
        // Makes sure both the normal playlist ("default", current) and the queue ("Queue",
        // permanent) exist, creating each one when Controller.playlist returns null for that flag.
        for (queue in listOf(false, true)) {
            Controller.playlist(queue) ?: Playlist.new {
                NewPlaylistInit(this); name = if (queue) "Queue" else "default"; current = !queue; permanent = queue
            }
        }
    }
}

fun main(args: Array<String>) {
    // Nothing as the return type lets fail stand in any expression, such as after ?:, and the
    // process exits with status 1.
    fun fail(message: String): Nothing {
        System.err.println(message + "\n" + usage)
        exitProcess(1)
    }

    // The database path lives in Java Preferences rather than in the database, because it is
    // needed before the database can be opened.
    val prefs = Preferences.userNodeForPackage(Tilda::class.java)
    val values = mutableMapOf<KnownSettings, String>()
    val dirs = mutableListOf<String>()
    var i = 0
    // After next reads index i, i has moved two past the option, so args[i - 2] names the option
    // that lacks a value. For example, with "--port" at index 3, next reads index 4 and reports
    // args[3].
    fun next() = args.getOrNull(i++) ?: fail("Missing value for ${args[i - 2]}")
    while (i < args.size) {
        // Flags that act later, such as --scan and --debug, are accepted here and tested
        // afterwards with "in args". Any argument not starting with "--" is taken as a music
        // directory and made absolute.
        when (val arg = args[i++]) {
            "--help" -> return println(usage)
            "--db" -> prefs.put("db", next()).also { prefs.flush() }
            "--port" -> values[PORT] = next().also { it.toIntOrNull() ?: fail("Not a port number : $it") }
            "--searchDB" -> values[SEARCH_DB] = next()
            "--play", "--no-play" -> values[PLAY] = (arg == "--play").toString()
            "--showQuit", "--hideQuit" -> values[SHOW_QUIT] = (arg == "--showQuit").toString()
            "--skin" -> values[SKIN] = next()
            "--player" -> values[PLAYER] = next().also { if (it !in players) fail("Unknown player : $it") }
            "--scan", "--purge", "--rebuild", "--rebuildSearch", "--deletePlaylists", "--stop", "--debug", "--silent" -> {}
            else -> if (arg.startsWith("--")) fail("Unknown option : $arg") else dirs.add(File(arg).absolutePath)
        }
    }
    // Both the root logger and its first handler are lowered to FINE, because the handler filters
    // by level too.
    if ("--debug" in args) Logger.getLogger("").run { level = Level.FINE; handlers[0].level = Level.FINE }
    // This runs after the debug line, so --silent wins when both are given.
    if ("--silent" in args) Logger.getLogger("").level = Level.OFF
    // Stored directories are replaced only when at least one directory was given.
    if (dirs.isNotEmpty()) values[MUSIC_DIRECTORIES] = dirs.joinToString(File.pathSeparator)

    openDatabase(prefs.get("db", "tilda.db"), "--rebuild" in args, "--deletePlaylists" in args)
    // The four values are destructured from the list in order: PORT, PLAYER, SKIN, PLAY.
    val (port, playerName, skin, play) = transaction {
        values.forEach { (setting, value) -> setting.value = value }
        listOf(PORT, PLAYER, SKIN, PLAY).map { it.value }
    }
    if ("--stop" in args) {
        // The exit code is curl's. -f makes an HTTP error, such as the 403 when quit is hidden,
        // return a nonzero code.
        exitProcess(ProcessBuilder("curl", "-sf", "-X", "POST", "http://localhost:$port/quit").inheritIO().start().waitFor())
    }
    player = players.getValue(playerName)()
    Controller.start("--rebuildSearch" in args)
    // --rebuild dropped the song tables, so it also triggers a scan. The scan runs on a separate
    // thread so the server starts without waiting.
    if (args.any { it in listOf("--scan", "--purge", "--rebuild") }) thread { Scanner.scan("--purge" in args) }
    if (play == "true") Controller.playNext()
    Tilda.logger.info("tilda on port $port")
    // start(true) blocks the main thread until the server stops.
    embeddedServer(Netty, port.toInt()) { module(skin) }.start(true)
}

fun Application.module(skin: String = "default") {
    // Templates are loaded from the "templates" folder on the classpath.
    install(FreeMarker) { templateLoader = ClassTemplateLoader(Tilda::class.java.classLoader, "templates") }
    install(ContentNegotiation) { gson() }
    routing {
        get("/") { call.respondRedirect("/playlist/list") }
        route("song") { routeSong() }
        route("settings") { routeSettings() }
        route("playlist") { routePlaylist() }
        route("player") {
            post("pause") { player.pause(); call.respondOk(call.viewType()) }
            post("unPause") { player.unPause(); call.respondOk(call.viewType()) }
            post("stop") { player.stop(); call.respondOk(call.viewType()) }
        }
        get("search") {
            val viewType = call.viewType()
            // A missing search index, a missing query parameter, or a search that throws all fall
            // through to a 400 response.
            val songs = runCatching { Controller.search!!.search(call.parameters["query"]!!) }.getOrNull()
                ?: return@get call.respondError(viewType, "Search failed", HttpStatusCode.BadRequest)
            if (viewType == ViewType.JSON) {
                call.respondJson(songs.map { mapOf("songId" to it.id.value, "songName" to it.name) })
            } else {
                call.respondFreemarker(FreeMarkerContent("search.ftlh", mapOf("songs" to songs, "player" to player, "search" to Controller.search), "e"))
            }
        }
        post("quit") {
            if (transaction { SHOW_QUIT.value } != "true") {
                return@post call.respondError(ViewType.NORMAL, "Quit is disabled", HttpStatusCode.Forbidden)
            }
            call.respondOk(ViewType.JSON)
            // The response is sent first. The 500 ms pause gives it time to go out before the
            // process exits.
            thread { player.stop(); Thread.sleep(500); exitProcess(0) }
        }
        // A skin name without a dot becomes a package under the built-in skins, so "alternate"
        // gives uk/co/ixrerix/tilda/skins/alternate. A dotted name is used as a full package.
        // Either way the files are served under /skin.
        static("skin") { resources((if ('.' in skin) skin else "uk.co.ixrerix.tilda.skins.$skin").replace('.', '/')) }
    }
}

/**
 * For example, 125 seconds gives 2:05, with the seconds always padded to two digits.
 */
fun humanTime(seconds: Int): String {
    val minutes = seconds / 60
    val secs = seconds - minutes * 60
    return "%d:%02d".format(minutes, secs)
}
