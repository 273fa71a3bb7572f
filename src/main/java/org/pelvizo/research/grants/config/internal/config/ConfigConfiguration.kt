/*
 * Publishes the truststore location and password from the pelvizo.truststore settings as beans and
 * builds the ConfigController from them. The controller also gets the property and tenancy
 * services.
 */
package org.pelvizo.research.grants.config.internal.config

import org.pelvizo.research.grants.config.internal.controller.ConfigController
import org.pelvizo.research.grants.sys.property.PropertyService
import org.pelvizo.research.grants.sys.tenancy.TenancyService
import org.springframework.beans.factory.annotation.Value
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
class ConfigConfiguration {

    /**
     * Both beans are plain Strings, so configController's two String parameters rely on Spring
     * matching them by name to receive the right value.
     */
    @Bean
    fun truststoreLocation(
        @Value("\${pelvizo.truststore.location}") truststoreLocation: String
    ) = truststoreLocation

    @Bean
    fun truststorePassword(
        @Value("\${pelvizo.truststore.password}") truststorePassword: String
    ) = truststorePassword

    /**
     * The controller receives the truststore path and password here. It reads the path as a file
     * each time it creates a certificate.
     */
    @Bean
    fun configController(
        propertyService: PropertyService,
        tenancyService: TenancyService,
        truststoreLocation: String,
        truststorePassword: String
    ) = ConfigController(propertyService, tenancyService, truststoreLocation, truststorePassword)
}
