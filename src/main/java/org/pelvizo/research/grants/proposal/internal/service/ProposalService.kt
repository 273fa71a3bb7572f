/*
 * Defines the proposal operations that the controller calls: reads return proposals or null, while
 * writes return the affected proposal paired with a list of errors.
 */
package org.pelvizo.research.grants.proposal.internal.service

import org.pelvizo.research.grants.proposal.internal.entity.Proposal
import org.pelvizo.research.grants.proposal.internal.model.ProposalUpsertDto
import org.pelvizo.research.grants.proposal.internal.util.Error
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable

interface ProposalService {
    fun getAllProposals(): List<Proposal>
    /**
     * The paged variant backs the controller's ?page and ?size listing.
     */
    fun getAllProposals(pageable: Pageable): Page<Proposal>
    fun getProposalById(id: Long): Proposal?
    fun createOrUpdateProposal(proposalUpsertDto: ProposalUpsertDto): Pair<Proposal?, List<Error>>
    fun deleteProposal(id: Long): Pair<Proposal?, List<Error>>
}
