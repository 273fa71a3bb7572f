/*
 * Delegates each PropertyService call directly to PropertyRepository, with no filtering,
 * validation or transaction handling of its own; deleteAll removes exactly the given entities, not
 * the whole table.
 */
package org.pelvizo.research.grants.sys.property.internal.service

import org.pelvizo.research.grants.sys.property.Property
import org.pelvizo.research.grants.sys.property.PropertyService
import org.pelvizo.research.grants.sys.property.internal.repository.PropertyRepository

class PropertyServiceImpl(
    private val propertyRepository: PropertyRepository
) : PropertyService {
    override fun findAll(): List<Property> = propertyRepository.findAll()

    override fun saveAll(properties: List<Property>): List<Property> = propertyRepository.saveAll(properties)

    override fun deleteAll(properties: List<Property>) = propertyRepository.deleteAll(properties)
}
