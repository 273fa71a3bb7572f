package org.pelvizo.research.grants.sys.service

import org.pelvizo.research.grants.sys.tenancy.TenancyService
import org.springframework.boot.actuate.health.Health
import org.springframework.boot.actuate.health.HealthIndicator

/**
 * UP when the client's service answers its probe, DOWN with the error otherwise; the tenant the
 * probe ran for goes into the details.
 */
abstract class AbstractExternalServiceHealthCheck(
    private val client: ExternalServiceClient,
    private val tenancyService: TenancyService
) : HealthIndicator {
    override fun health(): Health {
        val health = try {
            client.probe()
            Health.up()
        } catch (e: Exception) {
            Health.down(e)
        }
        return health.withDetail("tenant", tenancyService.getTenantHost()).build()
    }
}
