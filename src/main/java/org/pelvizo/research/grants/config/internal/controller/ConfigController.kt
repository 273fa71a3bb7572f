/*
 * Exposes a REST resource that reads, writes and deletes per-tenant certificate settings for two
 * organizations, stored as key/value properties through PropertyService. Each organization owns
 * six properties whose keys come from formatting a KnownProperties template with the current
 * tenant host and the organization code. Every endpoint first loads all properties with findAll
 * and then selects matching keys in memory, so the tenant host must resolve during the request. A
 * certificate counts as present only when both its keystore location and keystore password
 * properties exist. The type and truststore keys are written on creation and deleted with the
 * rest, but are not read back into any response.
 */
package org.pelvizo.research.grants.config.internal.controller

import java.io.File
import org.apache.logging.log4j.kotlin.Logging
import org.pelvizo.research.grants.config.Certificate
import org.pelvizo.research.grants.config.Config
import org.pelvizo.research.grants.sys.property.Property
import org.pelvizo.research.grants.sys.property.PropertyService
import org.pelvizo.research.grants.sys.tenancy.TenancyService
import org.springframework.hateoas.EntityModel
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.ResponseStatus
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/api/v1/configurations")
class ConfigController(
    private val propertyService: PropertyService,
    private val tenancyService: TenancyService,
    private val truststoreLocation: String,
    private val truststorePassword: String
) : Logging {

    /**
     * Returns 404 when nothing is stored or when neither organization has both keystore
     * properties. Otherwise it returns a Config in which an incomplete organization is null.
     */
    @GetMapping
    @ResponseStatus(HttpStatus.OK)
    fun getConfiguration(): ResponseEntity<EntityModel<Config>> {
        val properties = propertyService.findAll()
        if (properties.isEmpty()) {
            return ResponseEntity.notFound().build()
        }

        val ggCertificateExisting = getCertificateProperties(properties, KnownProperties.CertOrg.GG)
        val nihCertificateExisting = getCertificateProperties(properties, KnownProperties.CertOrg.NIH)

        // Example: if only the GG location and password exist, the response carries a GG
        // certificate and a null NIH entry instead of a 404.
        if (ggCertificateExisting == null && nihCertificateExisting == null) {
            logger.warn { "properties exist but complete certificate not found" }
            return ResponseEntity.notFound().build()
        }
        val model = EntityModel.of(
            Config(
                toCertificate(ggCertificateExisting),
                toCertificate(nihCertificateExisting)
            )
        )
        // The self link points back at this same GET endpoint.
        model.add(
            WebMvcLinkBuilder
                .linkTo(
                    WebMvcLinkBuilder
                        .methodOn(ConfigController::class.java)
                        .getConfiguration()
                )
                .withSelfRel()
        )
        return ResponseEntity.ok(model)
    }

    /**
     * Applies each organization's certificate independently against one snapshot of the stored
     * properties. The response echoes what was saved, or null where the certificate was removed or
     * never existed.
     */
    @PostMapping
    @ResponseStatus(HttpStatus.OK)
    fun persistConfiguration(@RequestBody config: Config): ResponseEntity<EntityModel<Config>> {
        val properties = propertyService.findAll()

        val model = EntityModel.of(
            Config(
                persistCertificate(properties, config.ggCertificate, KnownProperties.CertOrg.GG),
                persistCertificate(properties, config.nihCertificate, KnownProperties.CertOrg.NIH)
            )
        )
        // POST also links to the GET endpoint, where the saved state can be read back.
        model.add(
            WebMvcLinkBuilder
                .linkTo(
                    WebMvcLinkBuilder.methodOn(
                        ConfigController::class.java
                    ).getConfiguration()
                )
                .withSelfRel()
        )
        return ResponseEntity.ok(model)
    }

    /**
     * Removes all six known keys for both organizations in one deleteAll call. Properties with
     * other keys are left in place.
     */
    @DeleteMapping
    @ResponseStatus(HttpStatus.OK)
    fun deleteConfiguration() {
        val properties = propertyService.findAll()
        propertyService.deleteAll(
            getRelatedProperties(properties, KnownProperties.CertOrg.GG) +
                    getRelatedProperties(properties, KnownProperties.CertOrg.NIH)
        )
    }

    /**
     * Example: KEYSTORE_LOCATION with tenant host "t1" and name "gg" gives
     * "spring.ssl.bundle.jks[t1-gg].keystore.location".
     */
    private fun buildPropertyName(property: String, tenantHost: String, name: String): String {
        return property.format(tenantHost, name)

    }

    /**
     * Pairs the keystore location with the keystore password for the organization. The result is
     * null unless both keys are found.
     */
    private fun getCertificateProperties(
        properties: List<Property>,
        certOrg: KnownProperties.CertOrg
    ): Pair<Property, Property>? {
        // The key is rebuilt, and the tenant host looked up again, for every property examined.
        // The first match wins if keys repeat.
        val location = properties.firstOrNull { it.key == buildPropertyName(KnownProperties.KEYSTORE_LOCATION, tenancyService.getTenantHost(), certOrg.org) }
        val password = properties.firstOrNull { it.key == buildPropertyName(KnownProperties.KEYSTORE_PASSWORD, tenancyService.getTenantHost(), certOrg.org) }
        return if (location != null && password != null) {
            Pair(
                location,
                password
            )
        } else {
            null
        }
    }

    /**
     * The location value is passed through as raw bytes, while the password bytes are decoded back
     * into a string.
     */
    private fun toCertificate(properties: Pair<Property, Property>?): Certificate? {
        return properties?.let {
            Certificate(
                it.first.value,
                it.second.value.decodeToString()
            )
        }
    }

    // all keystore and truststore properties that belong to the given organization
    private fun getRelatedProperties(properties: List<Property>, certOrg: KnownProperties.CertOrg) =
        properties.filter {
            // A property is selected if its key equals any of the six templates formatted for this
            // tenant and organization.
            it.key == buildPropertyName(
                KnownProperties.KEYSTORE_LOCATION,
                tenancyService.getTenantHost(),
                certOrg.org
            ) ||
                    it.key == buildPropertyName(
                KnownProperties.KEYSTORE_PASSWORD,
                tenancyService.getTenantHost(),
                certOrg.org
            ) ||
                    it.key == buildPropertyName(
                KnownProperties.KEYSTORE_TYPE,
                tenancyService.getTenantHost(),
                certOrg.org
            ) ||
                    it.key == buildPropertyName(
                KnownProperties.TRUSTSTORE_LOCATION,
                tenancyService.getTenantHost(),
                certOrg.org
            ) ||
                    it.key == buildPropertyName(
                KnownProperties.TRUSTSTORE_PASSWORD,
                tenancyService.getTenantHost(),
                certOrg.org
            ) ||
                    it.key == buildPropertyName(
                KnownProperties.TRUSTSTORE_TYPE,
                tenancyService.getTenantHost(),
                certOrg.org
            )
        }


    /**
     * Three cases decide the outcome. If stored properties exist and the request has no
     * certificate, all six related properties are deleted. If stored properties exist and a
     * certificate is given, only the location and password values are overwritten. If nothing is
     * stored, the call falls through to createCertificate.
     */
    private fun persistCertificate(
        properties: List<Property>,
        certificate: Certificate?,
        certOrg: KnownProperties.CertOrg
    ): Certificate? {
        val existing: Pair<Property, Property>? = getCertificateProperties(properties, certOrg)
        return if (existing != null) {
            if (certificate == null) {
                propertyService.deleteAll(getRelatedProperties(properties, certOrg))
                null
            } else {
                // copy keeps each existing property's identity and other fields, so only the
                // values change. The type and truststore properties are not touched on update.
                propertyService.saveAll(
                    listOf(
                        existing.first.copy(value = certificate.certificate),
                        existing.second.copy(value = certificate.password.toByteArray(Charsets.UTF_8))
                    )
                )
                certificate
            }
        } else {
            // With no stored pair and a null certificate, this returns null and saves nothing.
            createCertificate(certificate, certOrg)
        }
    }

    /**
     * Builds six new properties with a null first argument and saves them together. Only the two
     * location properties are flagged binary. Both type properties are set to JKS.
     */
    fun createCertificate(certificate: Certificate?, certOrg: KnownProperties.CertOrg): Certificate? {
        return certificate?.let {
            val keystoreLocation = Property(
                null,
                key = buildPropertyName(KnownProperties.KEYSTORE_LOCATION, tenancyService.getTenantHost(), certOrg.org),
                value = certificate.certificate,
                binary = true
            )
            val keystorePassword = Property(
                null,
                key = buildPropertyName(KnownProperties.KEYSTORE_PASSWORD, tenancyService.getTenantHost(), certOrg.org),
                value = certificate.password.toByteArray(Charsets.UTF_8)
            )
            val keystoreType = Property(
                null,
                key = buildPropertyName(KnownProperties.KEYSTORE_TYPE, tenancyService.getTenantHost(), certOrg.org),
                value = KnownProperties.CertType.JKS.type.toByteArray(Charsets.UTF_8)
            )
            // The truststore file is read from disk on every creation, so a missing or unreadable
            // path makes the request fail before anything is saved.
            val truststoreLocation = Property(
                null,
                key = buildPropertyName(KnownProperties.TRUSTSTORE_LOCATION, tenancyService.getTenantHost(), certOrg.org),
                value = File(this.truststoreLocation).readBytes(),
                binary = true
            )
            val truststorePassword = Property(
                null,
                key = buildPropertyName(KnownProperties.TRUSTSTORE_PASSWORD, tenancyService.getTenantHost(), certOrg.org),
                value = this.truststorePassword.toByteArray(Charsets.UTF_8)
            )
            val truststoreType = Property(
                null,
                key = buildPropertyName(KnownProperties.TRUSTSTORE_TYPE, tenancyService.getTenantHost(), certOrg.org),
                value = KnownProperties.CertType.JKS.type.toByteArray(Charsets.UTF_8)
            )

            // All six properties go to the service in a single saveAll, after every value has been
            // computed.
            propertyService.saveAll(
                listOf(
                    keystoreLocation,
                    keystorePassword,
                    keystoreType,
                    truststoreLocation,
                    truststorePassword,
                    truststoreType,
                )
            )

            certificate
        }
    }

    /**
     * In every template, the first %s takes the tenant host and the second takes the organization
     * code, joined by a hyphen inside the brackets.
     */
    object KnownProperties {
        const val KEYSTORE_LOCATION = "spring.ssl.bundle.jks[%s-%s].keystore.location"
        const val KEYSTORE_PASSWORD = "spring.ssl.bundle.jks[%s-%s].keystore.password"
        const val KEYSTORE_TYPE = "spring.ssl.bundle.jks[%s-%s].keystore.type"

        const val TRUSTSTORE_LOCATION = "spring.ssl.bundle.jks[%s-%s].truststore.location"
        const val TRUSTSTORE_PASSWORD = "spring.ssl.bundle.jks[%s-%s].truststore.password"
        const val TRUSTSTORE_TYPE = "spring.ssl.bundle.jks[%s-%s].truststore.type"

        /**
         * The org code is the value inserted into the key templates, so renaming it would no
         * longer match keys already stored.
         */
        enum class CertOrg(val org: String) {
            GG("gg"),
            NIH("nih")
        }

        /**
         * JKS is the only keystore and truststore type this controller ever writes.
         */
        enum class CertType(val type: String) {
            JKS("JKS")
        }
    }
}
