/*
 * Keeps a Lucene full-text index of available songs and answers text queries with Song rows.
 * rebuild writes one document per available song, storing its id and indexing the song, album and
 * artist names together in one text field. search parses the query against that field, opens a
 * fresh reader and maps the hits back to songs by id.
 */
package uk.co.ixrerix.tilda

import java.io.File
import org.apache.lucene.analysis.standard.StandardAnalyzer
import org.apache.lucene.document.*
import org.apache.lucene.index.*
import org.apache.lucene.queryparser.classic.QueryParser
import org.apache.lucene.search.IndexSearcher
import org.apache.lucene.store.FSDirectory
import org.jetbrains.exposed.sql.transactions.transaction
import uk.co.ixrerix.tilda.model.*

class Search(directory: File) {
    private val index = FSDirectory.open(directory.toPath())
    private val analyzer = StandardAnalyzer()

    fun rebuild() {
        // CREATE mode discards any existing index first.
        IndexWriter(index, IndexWriterConfig(analyzer).setOpenMode(IndexWriterConfig.OpenMode.CREATE)).use { writer ->
            transaction {
                Song.find { Songs.available eq true }.forEach { song ->
                    writer.addDocument(Document().apply {
                        add(StoredField("id", song.id.value))
                        add(TextField("text", "${song.name} ${song.album.name} ${song.album.artist.name}", Field.Store.NO))
                    })
                }
            }
        }
    }

    fun search(text: String): List<Song> {
        val query = QueryParser("text", analyzer).parse(text)
        val ids = DirectoryReader.open(index).use { reader ->
            val searcher = IndexSearcher(reader)
            // At most 100 hits, in score order.
            searcher.search(query, 100).scoreDocs.map { searcher.storedFields().document(it.doc)["id"].toInt() }
        }
        // Ids with no Song row are dropped.
        return transaction { ids.mapNotNull { Song.findById(it) } }
    }
}
