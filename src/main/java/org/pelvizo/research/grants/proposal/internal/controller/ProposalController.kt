/*
 * Exposes proposals under /api/v1/proposals as HATEOAS models with a self link. Each handler
 * delegates to ProposalService; upsert and delete receive a (proposal, errors) pair and answer 400
 * or 404 with the errors as body when the proposal is null or any error exists.
 */
package org.pelvizo.research.grants.proposal.internal.controller

import org.pelvizo.research.grants.proposal.internal.entity.Proposal
import org.pelvizo.research.grants.proposal.internal.model.ProposalUpsertDto
import org.pelvizo.research.grants.proposal.internal.service.ProposalService
import org.springframework.data.domain.PageRequest
import org.springframework.hateoas.CollectionModel
import org.springframework.hateoas.EntityModel
import org.springframework.hateoas.PagedModel
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/api/v1/proposals")
class ProposalController(
    private val proposalService: ProposalService
) {

    /**
     * All proposals, or one page of them when page or size is given.
     */
    @GetMapping
    fun getAllProposals(
        @RequestParam page: Int?,
        @RequestParam size: Int?
    ): ResponseEntity<CollectionModel<EntityModel<Proposal>>> {
        // Only when both parameters are absent is the full unpaged list returned; giving either
        // one switches to paging.
        if (page == null && size == null) {
            return ResponseEntity.ok(CollectionModel.of(proposalService.getAllProposals().map(::toModel)))
        }
        // Each missing parameter falls back on its own: ?size=5 gives page 0 of 5, ?page=2 gives
        // page 2 of DEFAULT_PAGE_SIZE (20); PageRequest.of throws IllegalArgumentException for a
        // negative page or a size below 1.
        val result = proposalService.getAllProposals(PageRequest.of(page ?: 0, size ?: DEFAULT_PAGE_SIZE))
        // Metadata order is size, number, total elements, total pages; for example 45 proposals at
        // size 20, page 2 gives 20, 2, 45, 3.
        val metadata = PagedModel.PageMetadata(
            result.size.toLong(),
            result.number.toLong(),
            result.totalElements,
            result.totalPages.toLong()
        )
        return ResponseEntity.ok(PagedModel.of(result.content.map(::toModel), metadata))
    }

    @GetMapping("/{id}")
    fun getProposal(@PathVariable id: Long): ResponseEntity<EntityModel<Proposal>> {
        val proposal = proposalService.getProposalById(id) ?: return ResponseEntity.notFound().build()
        return ResponseEntity.ok(toModel(proposal))
    }

    @PostMapping
    fun upsertProposal(@RequestBody proposalUpsertDto: ProposalUpsertDto): ResponseEntity<Any> {
        val (proposal, errors) = proposalService.createOrUpdateProposal(proposalUpsertDto)
        // A null proposal and a non-empty error list each count as failure, so any error at any
        // Level yields 400 even when a proposal came back.
        if (proposal == null || errors.isNotEmpty()) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(errors)
        }
        return ResponseEntity.ok(toModel(proposal))
    }

    @DeleteMapping("/{id}")
    fun deleteProposal(@PathVariable id: Long): ResponseEntity<Any> {
        val (proposal, errors) = proposalService.deleteProposal(id)
        if (proposal == null || errors.isNotEmpty()) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(errors)
        }
        // Unlike the other handlers, this returns the deleted proposal without a self link.
        return ResponseEntity.ok(EntityModel.of(proposal))
    }

    private fun toModel(proposal: Proposal): EntityModel<Proposal> {
        val model = EntityModel.of(proposal)
        // The self link points at getProposal; proposal.id!! throws for a proposal without an id,
        // so only persisted proposals can be modelled.
        model.add(
            WebMvcLinkBuilder
                .linkTo(
                    WebMvcLinkBuilder
                        .methodOn(ProposalController::class.java)
                        .getProposal(proposal.id!!)
                )
                .withSelfRel()
        )
        return model
    }

    private companion object {
        const val DEFAULT_PAGE_SIZE = 20
    }
}
