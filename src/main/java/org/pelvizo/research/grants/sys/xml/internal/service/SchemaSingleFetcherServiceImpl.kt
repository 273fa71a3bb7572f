/*
 * Reads the whole document at a URI as text, cached under schemas.
 */
package org.pelvizo.research.grants.sys.xml.internal.service

import java.net.URI
import org.springframework.cache.annotation.Cacheable

@Cacheable("schemas")
class SchemaSingleFetcherServiceImpl : SchemaSingleFetcherService {
    override fun fetch(location: String): String = URI.create(location).toURL().readText()
}
