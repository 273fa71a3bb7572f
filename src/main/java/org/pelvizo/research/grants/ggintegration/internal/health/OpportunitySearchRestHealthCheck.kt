/*
 * Adapts the opportunity search REST client into an external-service health check, forwarding it
 * and the tenancy service to the shared base class untouched.
 */
package org.pelvizo.research.grants.ggintegration.internal.health

import org.pelvizo.research.grants.ggintegration.OpportunitySearchRestClient
import org.pelvizo.research.grants.sys.service.AbstractExternalServiceHealthCheck
import org.pelvizo.research.grants.sys.tenancy.TenancyService

class OpportunitySearchRestHealthCheck(
        opportunitySearchRestClient: OpportunitySearchRestClient,
        tenancyService: TenancyService
) : AbstractExternalServiceHealthCheck(opportunitySearchRestClient, tenancyService)
