/*
 * Maps a proposal to a JPA table with a database-generated identity key; id is null until saved,
 * and every other column is optional.
 */
package org.pelvizo.research.grants.proposal.internal.entity

import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id

@Entity
data class Proposal(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    val id: Long?,
    val principalInvestigator: String?,
    val proposalNumber: String?,
    val sponsorName: String?,
    val title: String?
)
