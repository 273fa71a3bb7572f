/*
 * Parses and prints java.net.URI for Spring formatting; the URI constructor throws
 * URISyntaxException on malformed text, and locale is ignored.
 */
package org.pelvizo.research.grants.sys.conversion.internal.formatter

import java.net.URI
import java.util.Locale
import org.springframework.format.Formatter

class UriFormatter : Formatter<URI> {
    override fun parse(text: String, locale: Locale): URI = URI(text)

    override fun print(uri: URI, locale: Locale): String = uri.toString()
}
