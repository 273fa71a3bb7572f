/*
 * Supplies Hibernate's current tenant id from TenancyService and registers itself through a
 * properties customizer, so each session's schema follows the request's tenant host.
 */
package org.pelvizo.research.grants.sys.db.internal.tenant

import org.hibernate.cfg.AvailableSettings
import org.hibernate.context.spi.CurrentTenantIdentifierResolver
import org.pelvizo.research.grants.sys.tenancy.TenancyService
import org.springframework.boot.autoconfigure.orm.jpa.HibernatePropertiesCustomizer

/**
 * The tenant host is the Hibernate tenant id.
 */
class TenantIdentifierResolver(
    private val tenancyService: TenancyService
) : CurrentTenantIdentifierResolver<String>, HibernatePropertiesCustomizer {
    override fun resolveCurrentTenantIdentifier(): String = tenancyService.getTenantHost()

    /**
     * false means Hibernate does not check that an existing current session belongs to the
     * resolved tenant.
     */
    override fun validateExistingCurrentSessions(): Boolean = false

    override fun customize(hibernateProperties: MutableMap<String, Any>) {
        hibernateProperties[AvailableSettings.MULTI_TENANT_IDENTIFIER_RESOLVER] = this
    }
}
