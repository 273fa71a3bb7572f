/*
 * Registers the opportunity details REST client as an external-service health check, delegating
 * all checking to the shared base class along with the tenancy service.
 */
package org.pelvizo.research.grants.ggintegration.internal.health

import org.pelvizo.research.grants.ggintegration.OpportunityDetailsRestClient
import org.pelvizo.research.grants.sys.service.AbstractExternalServiceHealthCheck
import org.pelvizo.research.grants.sys.tenancy.TenancyService

class OpportunityDetailsRestHealthCheck(
        opportunityDetailsRestClient: OpportunityDetailsRestClient,
        tenancyService: TenancyService
) : AbstractExternalServiceHealthCheck(opportunityDetailsRestClient, tenancyService)
