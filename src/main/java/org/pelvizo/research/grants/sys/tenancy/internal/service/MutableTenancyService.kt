/*
 * Lets the request filter set the tenant, or clear it with null.
 */
package org.pelvizo.research.grants.sys.tenancy.internal.service

import org.pelvizo.research.grants.sys.tenancy.TenancyService

interface MutableTenancyService : TenancyService {
    fun setTenantHost(tenantHost: String?)
}
