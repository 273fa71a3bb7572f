/*
 * Assembles a tenant's SSL bundle on each call from stored byte-valued properties. Their keys are
 * format patterns filled in with the tenant and the bundle name. The keystore is required and the
 * truststore is optional.
 */
package org.pelvizo.research.grants.sys.ssl.internal.service

import java.security.KeyStore
import org.pelvizo.research.grants.config.internal.controller.ConfigController.KnownProperties
import org.pelvizo.research.grants.sys.property.PropertyService
import org.pelvizo.research.grants.sys.ssl.TenancyAwareSslBundleLookupService
import org.pelvizo.research.grants.sys.tenancy.TenancyService
import org.springframework.boot.ssl.NoSuchSslBundleException
import org.springframework.boot.ssl.SslBundle
import org.springframework.boot.ssl.SslStoreBundle

/**
 * Builds the SSL bundle of the current tenant from the keystore and truststore properties that
 * ConfigController stores.
 */
class TenancyAwareSslBundleLookupServiceImpl(
    private val tenancyService: TenancyService,
    private val propertyService: PropertyService
) : TenancyAwareSslBundleLookupService {

    override fun getBundle(name: String): SslBundle {
        val tenant = tenancyService.getTenantHost()
        // Reads every stored property on each call; where keys repeat, the last one wins.
        val values = propertyService.findAll().associate { it.key to it.value }
        // Pattern arguments go in order: tenant, then bundle name.
        fun value(property: String) = values[property.format(tenant, name)]
        fun store(location: String, password: String, type: String): Pair<KeyStore, String>? {
            // When no location is stored, the store does not exist at all.
            val bytes = value(location) ?: return null
            // A missing password becomes empty and a missing type becomes the platform default; a
            // wrong password or bad bytes make load throw.
            val storePassword = value(password)?.decodeToString() ?: ""
            return KeyStore.getInstance(value(type)?.decodeToString() ?: KeyStore.getDefaultType()).apply {
                load(bytes.inputStream(), storePassword.toCharArray())
            } to storePassword
        }
        // The exception names the bundle tenant-name, for example dev-nih for bundle nih of tenant
        // dev.
        val keystore = store(KnownProperties.KEYSTORE_LOCATION, KnownProperties.KEYSTORE_PASSWORD, KnownProperties.KEYSTORE_TYPE)
            ?: throw NoSuchSslBundleException("$tenant-$name", "No keystore stored for SSL bundle '$name' of tenant '$tenant'")
        // When no truststore is stored, null goes into the bundle as its trust store.
        val truststore = store(KnownProperties.TRUSTSTORE_LOCATION, KnownProperties.TRUSTSTORE_PASSWORD, KnownProperties.TRUSTSTORE_TYPE)
        return SslBundle.of(SslStoreBundle.of(keystore.first, keystore.second, truststore?.first))
    }
}
