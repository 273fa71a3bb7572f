/*
 * Wires the proposal module by hand: ProposalServiceImpl is built over the ProposalRepository that
 * Spring Data supplies, and ProposalController over the ProposalService bean, so each layer
 * depends only on the interface below it.
 */
package org.pelvizo.research.grants.proposal.internal.config

import org.pelvizo.research.grants.proposal.internal.controller.ProposalController
import org.pelvizo.research.grants.proposal.internal.repository.ProposalRepository
import org.pelvizo.research.grants.proposal.internal.service.ProposalService
import org.pelvizo.research.grants.proposal.internal.service.ProposalServiceImpl
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
class ProposalConfiguration {

    @Bean
    fun proposalService(proposalRepository: ProposalRepository): ProposalService = ProposalServiceImpl(proposalRepository)

    @Bean
    fun proposalController(proposalService: ProposalService) = ProposalController(proposalService)
}
