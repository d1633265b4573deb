package uk.co.ixrerix.tilda

import java.io.File

private fun searchFromPath(path: String?): Search? {
    if (path == null || path.isBlank()) return null

    return try {
        val dir = File(path)
        if (dir.isDirectory || dir.mkdirs()) {
            Search(File(path))
        } else {
            null
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
