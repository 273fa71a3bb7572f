package org.pelvizo.research.grants.sys.tenancy.internal.service

/**
 * Keeps the tenant of the current request thread. Only a name in [global] is a tenant; any other
 * name, or none, falls back to [system].
 */
class TenancyServiceImpl(
    private val global: Set<String>,
    private val system: String
) : MutableTenancyService {
    private val tenantHost = ThreadLocal<String>()

    override fun getTenantHost(): String = tenantHost.get() ?: system

    override fun setTenantHost(tenantHost: String?) {
        if (tenantHost in global) this.tenantHost.set(tenantHost) else this.tenantHost.remove()
    }
}
