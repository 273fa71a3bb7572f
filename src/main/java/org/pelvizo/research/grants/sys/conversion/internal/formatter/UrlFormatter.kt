/*
 * Parses URLs through URI and then toURL, so the text must be both a valid URI and absolute;
 * locale is ignored.
 */
package org.pelvizo.research.grants.sys.conversion.internal.formatter

import java.net.URI
import java.net.URL
import java.util.Locale
import org.springframework.format.Formatter

class UrlFormatter : Formatter<URL> {
    override fun parse(text: String, locale: Locale): URL = URI(text).toURL()

    override fun print(url: URL, locale: Locale): String = url.toString()
}
