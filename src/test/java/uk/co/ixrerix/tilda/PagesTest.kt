package uk.co.ixrerix.tilda

import io.ktor.http.HttpStatusCode
import kotlin.test.*

class PagesTest {
    @BeforeTest
    fun setUp() {
        fixture()
    }

    @Test
    fun settings() = app {
        assertFalse("Quit" in get("/settings/list").content!!)
        post("/settings/update", "settingId" to "SHOW_QUIT", "set" to "")
        assertTrue(get("/settings/list").content!!.run { "Quit" in this && "IDLE" in this && "/music" in this })
        post("/settings/update", "settingId" to "SHOW_QUIT")
        assertFalse("Quit" in get("/settings/list").content!!)
        assertEquals(HttpStatusCode.BadRequest, post("/settings/update").status())
        assertEquals(HttpStatusCode.Forbidden, post("/quit").status())
    }

    @Test
    fun song() = app {
        val id = songId("Song")
        assertTrue("Blue by Ella, track 3, 1 seconds" in get("/song/view?songId=$id").content!!)
        assertTrue("<h2 style=\"font-size: 3em\">Ella" in get("/song/view?songId=$id&pretty=1").content!!)
        assertTrue(""""songName":"Song","artistName":"Ella","albumName":"Blue","trackNumber":3""" in get("/song/view?songId=$id&json=1").content!!)
        assertEquals(HttpStatusCode.BadRequest, get("/song/view?songId=x").status())
        assertEquals(HttpStatusCode.NotFound, get("/song/view?songId=99").status())
    }
}
