/*
 * Collects a schema and everything it reaches through import and include, breadth first, fetching
 * each location once through the single-document fetcher. Relative schemaLocation values are
 * resolved against the document that names them.
 */
package org.pelvizo.research.grants.sys.xml.internal.service

import java.net.URI
import javax.xml.XMLConstants
import javax.xml.parsers.DocumentBuilderFactory
import org.pelvizo.research.grants.sys.xml.SchemaFetcherService
import org.w3c.dom.Element
import org.xml.sax.InputSource

class SchemaFetcherServiceImpl(
    private val schemaSingleFetcherService: SchemaSingleFetcherService
) : SchemaFetcherService {

    override fun fetch(location: String): Map<String, String> {
        val schemas = linkedMapOf<String, String>()
        // Locations already fetched are skipped, so include cycles end: a.xsd including b.xsd
        // including a.xsd yields two entries.
        val pending = ArrayDeque(listOf(location))
        while (pending.isNotEmpty()) {
            val current = pending.removeFirst()
            if (current in schemas) continue
            val schema = schemaSingleFetcherService.fetch(current)
            schemas[current] = schema
            // From file:/s/a/a.xsd, the reference ../b.xsd resolves to file:/s/b.xsd.
            pending += referencedLocations(schema).map { URI.create(current).resolve(it).toString() }
        }
        return schemas
    }

    private fun referencedLocations(schema: String): List<String> {
        val document = DocumentBuilderFactory.newInstance()
            .apply { isNamespaceAware = true }
            .newDocumentBuilder()
            .parse(InputSource(schema.reader()))
        // Import elements without a schemaLocation give an empty attribute and are dropped.
        return listOf("import", "include").flatMap { name ->
            val elements = document.getElementsByTagNameNS(XMLConstants.W3C_XML_SCHEMA_NS_URI, name)
            (0 until elements.length).map { (elements.item(it) as Element).getAttribute("schemaLocation") }
        }.filter { it.isNotEmpty() }
    }
}
