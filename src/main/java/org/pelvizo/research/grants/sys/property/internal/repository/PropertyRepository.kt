/*
 * Gives Property entities standard Spring Data JPA operations, keyed by Long id.
 */
package org.pelvizo.research.grants.sys.property.internal.repository

import org.pelvizo.research.grants.sys.property.Property
import org.springframework.data.jpa.repository.JpaRepository

interface PropertyRepository : JpaRepository<Property, Long>
