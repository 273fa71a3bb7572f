/*
 * Wraps the opportunity folders REST client as an external-service health check; everything,
 * including use of the tenancy service, is left to the shared base class.
 */
package org.pelvizo.research.grants.ggintegration.internal.health

import org.pelvizo.research.grants.ggintegration.OpportunityFoldersRestClient
import org.pelvizo.research.grants.sys.service.AbstractExternalServiceHealthCheck
import org.pelvizo.research.grants.sys.tenancy.TenancyService

class OpportunityFoldersRestHealthCheck(
        opportunityFoldersRestClient: OpportunityFoldersRestClient,
        tenancyService: TenancyService
) : AbstractExternalServiceHealthCheck(opportunityFoldersRestClient, tenancyService)
