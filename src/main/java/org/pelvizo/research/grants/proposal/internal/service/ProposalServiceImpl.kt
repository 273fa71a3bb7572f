/*
 * Reads, saves and deletes proposals through the repository it is given, converting the upsert DTO
 * into a `Proposal` entity before saving. The two read methods for all proposals return either the
 * full list or one page chosen by the `Pageable`. A lookup of an unknown id returns null. Save and
 * delete do not pass repository exceptions on. They return a pair of the affected proposal (null
 * on failure) and a list of errors, which is empty on success and holds one SEVERE error
 * otherwise.
 */
package org.pelvizo.research.grants.proposal.internal.service

import kotlin.jvm.optionals.getOrNull
import org.apache.logging.log4j.kotlin.Logging
import org.pelvizo.research.grants.proposal.internal.entity.Proposal
import org.pelvizo.research.grants.proposal.internal.model.ProposalUpsertDto
import org.pelvizo.research.grants.proposal.internal.repository.ProposalRepository
import org.pelvizo.research.grants.proposal.internal.util.Error
import org.pelvizo.research.grants.sys.util.Level
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable

class ProposalServiceImpl(
    private val repository: ProposalRepository,
) : ProposalService, Logging {
    override fun getAllProposals(): List<Proposal> {
        return repository.findAll()
    }

    override fun getAllProposals(pageable: Pageable): Page<Proposal> {
        return repository.findAll(pageable)
    }

    override fun getProposalById(id: Long): Proposal? {
        // `findById` yields an `Optional`, and `getOrNull` turns an empty one into null, so an
        // unknown id is not an error here.
        return repository.findById(id).getOrNull()
    }

    override fun createOrUpdateProposal(proposalUpsertDto: ProposalUpsertDto): Pair<Proposal?, List<Error>> {
        // The id is copied from the DTO, so the same call serves create and update, as the
        // repository's `save` decides from the entity.
        val proposal =  Proposal(
            id = proposalUpsertDto.id,
            principalInvestigator = proposalUpsertDto.principalInvestigator,
            proposalNumber = proposalUpsertDto.proposalNumber,
            sponsorName = proposalUpsertDto.sponsorName,
            title = proposalUpsertDto.title,
        )
        return try {
            // The returned entity is whatever `save` hands back, not necessarily the instance
            // built above.
            Pair(
                repository.save(proposal),
                emptyList()
            )
        } catch (e: Exception) {
            val message = "Failed to save proposal $proposal."
            logger.error("$message ${e.message}", e)
            Pair(
                null,
                listOf(Error(message, Level.SEVERE))
            )
        }
    }

    override fun deleteProposal(id: Long): Pair<Proposal?, List<Error>> {
        val proposal = repository.findById(id).getOrNull()
        // A missing proposal gets the same message as a failed delete, so callers cannot tell the
        // two cases apart from the message alone.
        return if (proposal == null) {
            val message = "Failed to delete proposal with id $id."
            logger.error(message)
            Pair(
                null,
                listOf(Error(message, Level.SEVERE))
            )
        } else {
            try {
                repository.delete(proposal)
                // The proposal loaded before deletion is returned, so callers still see its
                // fields.
                Pair(
                    proposal,
                    emptyList()
                )
            } catch (e: Exception) {
                val message = "Failed to delete proposal with id $id."
                logger.error("$message ${e.message}", e)
                Pair(
                    null,
                    listOf(Error(message, Level.SEVERE))
                )
            }
        }
    }
}
