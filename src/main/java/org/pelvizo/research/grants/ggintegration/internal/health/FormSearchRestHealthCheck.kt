/*
 * Turns the form search REST client into an external-service health check; the client and tenancy
 * service go straight to the shared base class unchanged.
 */
package org.pelvizo.research.grants.ggintegration.internal.health

import org.pelvizo.research.grants.ggintegration.FormSearchRestClient
import org.pelvizo.research.grants.sys.service.AbstractExternalServiceHealthCheck
import org.pelvizo.research.grants.sys.tenancy.TenancyService

class FormSearchRestHealthCheck(
        formSearchRestClient: FormSearchRestClient,
        tenancyService: TenancyService
) : AbstractExternalServiceHealthCheck(formSearchRestClient, tenancyService)
