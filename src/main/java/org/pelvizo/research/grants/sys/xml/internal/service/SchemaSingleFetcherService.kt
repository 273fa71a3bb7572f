package org.pelvizo.research.grants.sys.xml.internal.service

interface SchemaSingleFetcherService {
    /**
     * The XML schema document at this location.
     */
    fun fetch(location: String): String
}
