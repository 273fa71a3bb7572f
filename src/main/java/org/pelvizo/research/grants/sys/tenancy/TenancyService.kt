/*
 * Gives the current tenant's host label, which is never null by its signature.
 */
package org.pelvizo.research.grants.sys.tenancy

interface TenancyService {
    fun getTenantHost(): String
}
