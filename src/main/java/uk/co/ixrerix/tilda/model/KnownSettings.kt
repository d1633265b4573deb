/*
 * Names the known settings, each with the default it reports when no Settings row has its name as
 * id; setting a value creates that row on first write.
 */
package uk.co.ixrerix.tilda.model

enum class KnownSettings(private val default: String) {
    PORT("8787"),
    SEARCH_DB(""),
    MUSIC_DIRECTORIES(""),
    PLAY("false"),
    PLAYER("default"),
    SKIN("default"),
    SHOW_QUIT("false");

    fun find() = Setting.findById(name)

    var value: String
        get() = find()?.value ?: default
        set(v) { (find() ?: Setting.new(name) {}).value = v }
}
