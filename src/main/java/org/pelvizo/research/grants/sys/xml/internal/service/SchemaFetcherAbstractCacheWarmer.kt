package org.pelvizo.research.grants.sys.xml.internal.service

import org.apache.logging.log4j.kotlin.Logging
import org.pelvizo.research.grants.sys.cache.CacheWarmer
import org.springframework.boot.autoconfigure.cache.CacheProperties
import org.springframework.boot.autoconfigure.cache.CacheType
import org.springframework.scheduling.annotation.Async

/**
 * Fetches each schema location once in the background, so that later fetches come from the
 * cache. Does nothing when caching is off.
 */
@Async
class SchemaFetcherAbstractCacheWarmer(
    private val cacheProperties: CacheProperties,
    private val schemaSingleFetcherService: SchemaSingleFetcherService
) : CacheWarmer, Logging {
    override fun warm(keys: Collection<String>) {
        if (cacheProperties.type == CacheType.NONE) return
        keys.forEach { location ->
            try {
                schemaSingleFetcherService.fetch(location)
            } catch (e: Exception) {
                logger.warn("Failed to warm schema $location: ${e.message}", e)
            }
        }
    }
}
