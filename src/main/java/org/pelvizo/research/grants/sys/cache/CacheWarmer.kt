/*
 * Declares warming a cache for a collection of string keys.
 */
package org.pelvizo.research.grants.sys.cache

interface CacheWarmer {
    fun warm(keys: Collection<String>)
}
