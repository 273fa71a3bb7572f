package org.pelvizo.research.grants.sys.xml

interface SchemaFetcherService {
    /**
     * The schema at this location and every schema it imports or includes, by location.
     */
    fun fetch(location: String): Map<String, String>
}
