package org.pelvizo.research.grants.sys.property

import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id

@Entity
data class Property(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    val id: Long?,
    val key: String,
    val value: ByteArray,
    // binary is a reserved word in PostgreSQL, so the column name is quoted.
    @Column(name = "`binary`")
    val binary: Boolean = false
)
