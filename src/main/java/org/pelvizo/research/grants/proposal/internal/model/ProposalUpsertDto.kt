package org.pelvizo.research.grants.proposal.internal.model

/**
 * A proposal to create (no id) or to update (its id).
 */
data class ProposalUpsertDto(
    val id: Long?,
    val principalInvestigator: String?,
    val proposalNumber: String?,
    val sponsorName: String?,
    val title: String?
)
