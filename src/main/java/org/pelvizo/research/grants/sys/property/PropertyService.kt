/*
 * Declares bulk find, save and delete of stored Property entities.
 */
package org.pelvizo.research.grants.sys.property

interface PropertyService {
    fun findAll(): List<Property>
    fun saveAll(properties: List<Property>): List<Property>
    fun deleteAll(properties: List<Property>)
}
