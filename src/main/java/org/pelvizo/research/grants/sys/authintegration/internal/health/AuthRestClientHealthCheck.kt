/*
 * Health of the auth client: each check calls its probe, UP if it returns, DOWN with the exception
 * otherwise, plus the tenant host.
 */
package org.pelvizo.research.grants.sys.authintegration.internal.health

import org.pelvizo.research.grants.sys.authintegration.AuthRestClient
import org.pelvizo.research.grants.sys.service.AbstractExternalServiceHealthCheck
import org.pelvizo.research.grants.sys.tenancy.TenancyService

class AuthRestClientHealthCheck(
        authRestClient: AuthRestClient,
        tenancyService: TenancyService
) : AbstractExternalServiceHealthCheck(authRestClient, tenancyService)
