/*
 * Declares the Spring beans for system concerns: XML schema fetching, auth, tenancy, properties,
 * SSL bundle lookup, Hibernate multi-tenancy, Flyway, JSON, outgoing REST calls and value
 * conversion. It also turns on caching and async execution. Beans are linked by injection. One
 * `SchemaSingleFetcherService` feeds both the cache warmer and the fetcher service. The tenancy
 * service is declared as `MutableTenancyService` and reaches other beans as `TenancyService`. The
 * auth client is built from the `RestClient.Builder` defined here, so auth calls carry the logging
 * interceptor and the strict `ObjectMapper`. The formatter and converter beans register themselves
 * in Spring's registries as they are created.
 */
package org.pelvizo.research.grants.sys.internal.config

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import jakarta.servlet.Filter
import javax.sql.DataSource
import org.pelvizo.research.grants.sys.authintegration.AuthRestClient
import org.pelvizo.research.grants.sys.authintegration.internal.client.AuthRestClientImpl
import org.pelvizo.research.grants.sys.authintegration.internal.controller.RedirectController
import org.pelvizo.research.grants.sys.authintegration.internal.filter.AuthFilter
import org.pelvizo.research.grants.sys.authintegration.internal.health.AuthRestClientHealthCheck
import org.pelvizo.research.grants.sys.authintegration.internal.service.AuthServiceImpl
import org.pelvizo.research.grants.sys.authintegration.internal.service.MutableAuthService
import org.pelvizo.research.grants.sys.cache.CacheWarmer
import org.pelvizo.research.grants.sys.conversion.SafeConversionService
import org.pelvizo.research.grants.sys.conversion.internal.converter.IntToBooleanConverter
import org.pelvizo.research.grants.sys.conversion.internal.converter.StringToBooleanConverter
import org.pelvizo.research.grants.sys.conversion.internal.formatter.UriFormatter
import org.pelvizo.research.grants.sys.conversion.internal.formatter.UrlFormatter
import org.pelvizo.research.grants.sys.conversion.internal.service.SafeConversionServiceImpl
import org.pelvizo.research.grants.sys.db.internal.tenant.SchemaMultiTenantConnectionProvider
import org.pelvizo.research.grants.sys.db.internal.tenant.SchemaMultiTenantFlywayMigrationStrategy
import org.pelvizo.research.grants.sys.db.internal.tenant.TenantIdentifierResolver
import org.pelvizo.research.grants.sys.logging.LoggingRequestInterceptor
import org.pelvizo.research.grants.sys.property.PropertyService
import org.pelvizo.research.grants.sys.property.internal.repository.PropertyRepository
import org.pelvizo.research.grants.sys.property.internal.service.PropertyServiceImpl
import org.pelvizo.research.grants.sys.rest.internal.GlobalRestExceptionHandler
import org.pelvizo.research.grants.sys.ssl.TenancyAwareSslBundleLookupService
import org.pelvizo.research.grants.sys.ssl.internal.service.TenancyAwareSslBundleLookupServiceImpl
import org.pelvizo.research.grants.sys.tenancy.TenancyService
import org.pelvizo.research.grants.sys.tenancy.internal.filter.TenancyAwareWebFilter
import org.pelvizo.research.grants.sys.tenancy.internal.service.MutableTenancyService
import org.pelvizo.research.grants.sys.tenancy.internal.service.TenancyServiceImpl
import org.pelvizo.research.grants.sys.xml.SchemaFetcherService
import org.pelvizo.research.grants.sys.xml.XmlBeansService
import org.pelvizo.research.grants.sys.xml.internal.service.SchemaFetcherAbstractCacheWarmer
import org.pelvizo.research.grants.sys.xml.internal.service.SchemaFetcherServiceImpl
import org.pelvizo.research.grants.sys.xml.internal.service.SchemaSingleFetcherService
import org.pelvizo.research.grants.sys.xml.internal.service.SchemaSingleFetcherServiceImpl
import org.pelvizo.research.grants.sys.xml.internal.service.XmlBeansServiceImpl
import org.springframework.beans.factory.annotation.Value
import org.springframework.boot.autoconfigure.cache.CacheProperties
import org.springframework.boot.autoconfigure.flyway.FlywayMigrationStrategy
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties
import org.springframework.boot.autoconfigure.orm.jpa.HibernatePropertiesCustomizer
import org.springframework.cache.annotation.EnableCaching
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.core.convert.ConversionService
import org.springframework.core.convert.converter.ConverterRegistry
import org.springframework.format.FormatterRegistry
import org.springframework.http.MediaType
import org.springframework.http.client.ClientHttpRequestInterceptor
import org.springframework.http.converter.HttpMessageConverter
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter
import org.springframework.scheduling.annotation.EnableAsync
import org.springframework.web.client.RestClient

@Configuration
@EnableCaching
@EnableAsync
open class SysConfiguration {

    // XML Fetching Beans
    @Bean
    open fun schemaSingleFetcherService(): SchemaSingleFetcherService {
        // Singleton bean, so the warmer and the fetcher service below share this one instance.
        return SchemaSingleFetcherServiceImpl()
    }

    @Bean
    open fun schemaFetcherCacheWarmer(
        schemaSingleFetcherService: SchemaSingleFetcherService,
        cacheProperties: CacheProperties
    ): CacheWarmer {
        // The warmer gets Boot's cache settings together with the shared single fetcher.
        return SchemaFetcherAbstractCacheWarmer(cacheProperties, schemaSingleFetcherService)
    }

    @Bean
    open fun schemaFetcherService(
        schemaSingleFetcherService: SchemaSingleFetcherService
    ): SchemaFetcherService {
        return SchemaFetcherServiceImpl(schemaSingleFetcherService)
    }

    // API Auth Beans
    @Bean
    open fun authRestClient(
        @Value("\${pelvizo.auth.uri}") uri: String,
        restClientBuilder: RestClient.Builder
    ): AuthRestClient {
        // The base URI comes from `pelvizo.auth.uri`, and context start fails if the property is
        // missing. The builder injected here is the `restClientBuilder` bean defined below.
        return AuthRestClientImpl(uri, restClientBuilder)
    }

    @Bean
    open fun authRestClientHealthCheck(
        authRestClient: AuthRestClient,
        tenancyService: TenancyService
    ): AuthRestClientHealthCheck {
        // Needs both the auth client and the tenancy service, so it can only be created after both
        // exist.
        return AuthRestClientHealthCheck(authRestClient, tenancyService)
    }

    @Bean
    open fun authService(): MutableAuthService {
        // Declared as `MutableAuthService` so that `authFilter` can receive this same instance by
        // that type.
        return AuthServiceImpl()
    }

    @Bean
    open fun authFilter(
        authRestClient: AuthRestClient,
        authService: MutableAuthService
    ): Filter {
        // These paths are given to `AuthFilter` as exclusions, so health probes and favicon
        // requests are not tied to the auth client.
        val excludedUrls = setOf(
            "/actuator/health",
            "/favicon.ico"
        )
        return AuthFilter(excludedUrls, authRestClient, authService)
    }

    @Bean
    open fun tenancyService(
        @Value("\${pelvizo.environments}")
        pelvizoEnvironments: Set<String>,
        @Value("\${pelvizo.environment.system}") pelvizoEnvironmentSystem: String
    ): MutableTenancyService {
        // `pelvizo.environments` is bound to a `Set`, so a value listed twice becomes one entry.
        // The same property also drives the Flyway bean below.
        return TenancyServiceImpl(
            global = pelvizoEnvironments,
            system = pelvizoEnvironmentSystem
        )
    }

    @Bean
    open fun tenancyAwareWebFilter(tenancyService: MutableTenancyService): Filter {
        // Asks for the mutable type, unlike the read-only `TenancyService` consumers such as the
        // SSL lookup and the Hibernate resolver.
        return TenancyAwareWebFilter(tenancyService)
    }

    @Bean
    open fun propertyService(propertyRepository: PropertyRepository): PropertyService {
        return PropertyServiceImpl(propertyRepository)
    }

    @Bean
    open fun tenancyAwareSslBundleLookupService(
        tenancyService: TenancyService,
        propertyService: PropertyService
    ): TenancyAwareSslBundleLookupService {
        // Combines the current tenancy with stored properties, so it depends on the property
        // service bean above.
        return TenancyAwareSslBundleLookupServiceImpl(tenancyService, propertyService)
    }

    @Bean
    open fun tenantIdentifierResolver(tenancyService: TenancyService): HibernatePropertiesCustomizer {
        // Exposed as a `HibernatePropertiesCustomizer`, which Spring Boot applies to the Hibernate
        // settings when it builds the JPA entity manager factory.
        return TenantIdentifierResolver(tenancyService)
    }

    @Bean
    open fun schemaMultiTenantConnectionProvider(
        datasource: DataSource,
        dataSourceProperties: DataSourceProperties,
    ): HibernatePropertiesCustomizer {
        // Also a `HibernatePropertiesCustomizer`. It receives both the pooled `DataSource` and the
        // raw datasource properties.
        return SchemaMultiTenantConnectionProvider(datasource, dataSourceProperties)
    }

    /**
     * This reads the same pelvizo.environments property as tenancyService, so the schemas migrated
     * at startup match the tenants served at runtime.
     */
    @Bean
    open fun schemaMultiTenantFlywayMigrationStrategy(
        @Value("\${grants.flyway.commands}") commands: List<String>,
        @Value("\${pelvizo.environments}") pelvizoEnvironments: Set<String>
    ) : FlywayMigrationStrategy {
        // When a `FlywayMigrationStrategy` bean exists, Spring Boot calls it instead of running
        // Flyway's default migrate. The `grants.flyway.commands` list is therefore what runs at
        // startup.
        return SchemaMultiTenantFlywayMigrationStrategy(commands, pelvizoEnvironments)
    }

    @Bean
    open fun xmlBeansService(): XmlBeansService = XmlBeansServiceImpl()

    @Bean
    open fun objectMapper(): ObjectMapper
    {
        // With `failOnUnknownProperties(true)`, reading JSON that has a field absent from the
        // target class throws. With timestamps disabled, dates are written as ISO-8601 strings
        // rather than epoch numbers.
        val builder = Jackson2ObjectMapperBuilder()
        builder
            .failOnUnknownProperties(true)
            .featuresToDisable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
        // Because this bean is named `objectMapper`, Boot's auto-configured mapper backs off, and
        // this mapper is used wherever an `ObjectMapper` is injected.
        return builder.build()
    }

    @Bean
    open fun loggingRequestInterceptor(
        @Value("\${logging.request.interceptor.ignore.content-types}")
        ignoredContentTypes: Set<MediaType>
    ): ClientHttpRequestInterceptor = LoggingRequestInterceptor(
        ignoredContentTypes
    )

    @Bean
    open fun restClientBuilder(
        objectMapper: ObjectMapper,
        loggingRequestInterceptor: ClientHttpRequestInterceptor,
    ) : RestClient.Builder {
        // The builder comes from `RestClient.builder()`, not Boot's auto-configured builder, so
        // only the customizations below apply to it.
        val builder = RestClient.builder()
        builder.requestInterceptors { interceptors ->
            interceptors.add(loggingRequestInterceptor)
        }
        builder.messageConverters{ converters ->
            converters.forEach { converter: HttpMessageConverter<*> ->
                when(converter) {
                    is MappingJackson2HttpMessageConverter -> {
                        converter.objectMapper = objectMapper
                    }
                }
            }
        }
        // The same builder instance is injected into every consumer, such as `authRestClient`.
        return builder
    }

    @Bean
    open fun safeConversionService(conversionService: ConversionService): SafeConversionService {
        // Wraps Spring's `ConversionService`, which by that point includes the formatters and
        // converters registered below.
        return SafeConversionServiceImpl(conversionService)
    }

    @Bean
    open fun uriFormatter(formatterRegistry: FormatterRegistry): UriFormatter {
        val uriFormatter = UriFormatter()
        // Registration happens as a side effect of creating the bean, so the formatter is active
        // as soon as the context starts. It is also returned so it can be injected directly.
        formatterRegistry.addFormatter(uriFormatter)
        return uriFormatter
    }

    @Bean
    open fun urlFormatter(formatterRegistry: FormatterRegistry): UrlFormatter {
        val urlFormatter = UrlFormatter()
        // Registered the same way as the URI formatter, on bean creation.
        formatterRegistry.addFormatter(urlFormatter)
        return urlFormatter
    }

    @Bean
    open fun intBooleanConverter(converterRegistry: ConverterRegistry): IntToBooleanConverter {
        val intToBooleanConverter = IntToBooleanConverter()
        // Adds int-to-boolean conversion to the shared converter registry when the bean is
        // created.
        converterRegistry.addConverter(intToBooleanConverter)
        return intToBooleanConverter
    }

    @Bean
    open fun enhancedStringBooleanConverter(converterRegistry: ConverterRegistry): StringToBooleanConverter {
        val stringToBooleanConverter = StringToBooleanConverter()
        // Registered through the `ConverterRegistry`, so it takes part in string-to-boolean
        // conversion alongside Spring's built-in converter.
        converterRegistry.addConverter(stringToBooleanConverter)
        return stringToBooleanConverter
    }

    @Bean
    open fun globalRestExceptionHandler(): GlobalRestExceptionHandler = GlobalRestExceptionHandler()

    @Bean
    open fun redirectController(): RedirectController = RedirectController()
}
