/*
 * Builds the Spring beans for three SOAP services: agency data, image and validation. Each service
 * gets its own JAXB marshaller, a client pointed at a configured URI, a health check that wraps
 * that client, and a WSDL fetcher. All three clients share nihMessageSender and all three fetchers
 * share nihRestTemplate. Both of these build their HTTP request factory from settings that carry
 * the SSL bundle looked up under the key "nih".
 */
package org.pelvizo.research.grants.nihintegration.internal.config

import gov.nih.era.sads.types.ObjectFactory
import org.pelvizo.research.grants.nihintegration.SubmissionAgencyDataServiceClient
import org.pelvizo.research.grants.nihintegration.SubmissionImageServiceClient
import org.pelvizo.research.grants.nihintegration.SubmissionValidationServiceClient
import org.pelvizo.research.grants.nihintegration.internal.client.SubmissionAgencyDataServiceClientImpl
import org.pelvizo.research.grants.nihintegration.internal.client.SubmissionImageServiceClientImpl
import org.pelvizo.research.grants.nihintegration.internal.client.SubmissionValidationServiceClientImpl
import org.pelvizo.research.grants.nihintegration.internal.health.SubmissionAgencyDataServiceHealthCheck
import org.pelvizo.research.grants.nihintegration.internal.health.SubmissionImageServiceHealthCheck
import org.pelvizo.research.grants.nihintegration.internal.health.SubmissionValidationServiceHealthCheck
import org.pelvizo.research.grants.nihintegration.internal.wsdl.SubmissionAgencyDataServiceWsdlFetcher
import org.pelvizo.research.grants.nihintegration.internal.wsdl.SubmissionImageServiceWsdlFetcher
import org.pelvizo.research.grants.nihintegration.internal.wsdl.SubmissionValidationServiceWsdlFetcher
import org.pelvizo.research.grants.sys.reflect.ReflectUtils
import org.pelvizo.research.grants.sys.ssl.TenancyAwareSslBundleLookupService
import org.pelvizo.research.grants.sys.tenancy.TenancyService
import org.pelvizo.research.grants.sys.web.client.DelayedConfigClientHttpRequestFactories
import org.springframework.beans.factory.annotation.Value
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings
import org.springframework.boot.web.client.RestTemplateBuilder
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.oxm.jaxb.Jaxb2Marshaller
import org.springframework.web.client.RestTemplate
import org.springframework.ws.transport.WebServiceMessageSender
import org.springframework.ws.transport.http.ClientHttpRequestMessageSender

@Configuration
class NihConfiguration {

    /**
     * RestTemplate used by the three WSDL fetchers below; it goes through the same "nih" SSL
     * bundle lookup as the SOAP message sender.
     */
    @Bean
    fun nihRestTemplate(
            tenancyAwareSslBundleLookupService: TenancyAwareSslBundleLookupService
    ): RestTemplate {
        // Request factory detection is switched off below, so the builder relies on the supplier
        // given here.
        return RestTemplateBuilder()
                .requestFactory { ->
                    DelayedConfigClientHttpRequestFactories.Simple.get {
                        // The settings are built inside a lambda handed to the factory helper, so
                        // getBundle runs when the helper invokes it, not while this bean is
                        // created.
                        ClientHttpRequestFactorySettings.defaults()
                                .withSslBundle(tenancyAwareSslBundleLookupService.getBundle("nih"))
                    }
                }
                .detectRequestFactory(false)
                .build()
    }

    @Bean
    fun submissionAgencyDataServiceMarshaller(): Jaxb2Marshaller {
        val marshaller = Jaxb2Marshaller()
        // Scopes the JAXB context to the package holding the generated ObjectFactory, so only
        // types from that package can be marshalled.
        marshaller.contextPath = ReflectUtils.getPackageName(ObjectFactory::class)
        return marshaller
    }

    /**
     * Pairs the agency data client with the tenancy service; the image and validation health
     * checks below follow the same pattern.
     */
    @Bean
    fun submissionAgencyDataServiceHealthCheck(
            submissionAgencyDataServiceClient: SubmissionAgencyDataServiceClient,
            tenancyService: TenancyService
    ): SubmissionAgencyDataServiceHealthCheck
    {
        return SubmissionAgencyDataServiceHealthCheck(
                submissionAgencyDataServiceClient,
                tenancyService
        )
    }

    /**
     * There are three Jaxb2Marshaller beans, so Spring matches this parameter to a bean by its
     * name; renaming either side breaks or swaps the injection. Startup fails if the
     * pelvizo.nih.sads.uri property is missing.
     */
    @Bean
    fun submissionAgencyDataServiceClient(
            @Value("\${pelvizo.nih.sads.uri}")
            uri: String,
            submissionAgencyDataServiceMarshaller: Jaxb2Marshaller,
            nihMessageSender: WebServiceMessageSender
    ): SubmissionAgencyDataServiceClient {
        val client = SubmissionAgencyDataServiceClientImpl(uri)
        // The same marshaller both writes requests and reads responses, so its context path must
        // cover both message types.
        client.marshaller = submissionAgencyDataServiceMarshaller
        client.unmarshaller = submissionAgencyDataServiceMarshaller
        // Replaces the template's default sender so that calls go through the shared sender
        // configured with the "nih" SSL bundle.
        client.webServiceTemplate.setMessageSender(nihMessageSender)
        return client
    }

    /**
     * Downloads through nihRestTemplate and also takes the tenancy service, like the health check.
     */
    @Bean
    fun submissionAgencyDataServiceWsdlFetcher(
            nihRestTemplate: RestTemplate,
            tenancyService: TenancyService
    ): SubmissionAgencyDataServiceWsdlFetcher {
        return SubmissionAgencyDataServiceWsdlFetcher(nihRestTemplate, tenancyService)
    }

    @Bean
    fun submissionImageServiceMarshaller(): Jaxb2Marshaller {
        val marshaller = Jaxb2Marshaller()
        // Fully qualified because the imported ObjectFactory belongs to the agency data package;
        // this context points at the image service types instead.
        marshaller.contextPath = ReflectUtils.getPackageName(gov.nih.era.submissionimageservice.ObjectFactory::class)
        return marshaller
    }

    @Bean
    fun submissionImageServiceHealthCheck(
            submissionImageServiceClient: SubmissionImageServiceClient,
            tenancyService: TenancyService
    ): SubmissionImageServiceHealthCheck
    {
        return SubmissionImageServiceHealthCheck(
                submissionImageServiceClient,
                tenancyService
        )
    }

    /**
     * Same wiring as the agency data client, but with the pelvizo.nih.sil.uri property and the
     * image service marshaller.
     */
    @Bean
    fun submissionImageServiceClient(
            @Value("\${pelvizo.nih.sil.uri}")
            uri: String,
            submissionImageServiceMarshaller: Jaxb2Marshaller,
            nihMessageSender: WebServiceMessageSender
    ): SubmissionImageServiceClient {
        val client = SubmissionImageServiceClientImpl(uri)
        client.marshaller = submissionImageServiceMarshaller
        client.unmarshaller = submissionImageServiceMarshaller
        client.webServiceTemplate.setMessageSender(nihMessageSender)
        return client
    }

    @Bean
    fun submissionImageServiceWsdlFetcher(
            nihRestTemplate: RestTemplate,
            tenancyService: TenancyService
    ): SubmissionImageServiceWsdlFetcher {
        return SubmissionImageServiceWsdlFetcher(nihRestTemplate, tenancyService)
    }

    @Bean
    fun submissionValidationServiceMarshaller(): Jaxb2Marshaller {
        val marshaller = Jaxb2Marshaller()
        // Again fully qualified, this time pointing the JAXB context at the validation service
        // types.
        marshaller.contextPath = ReflectUtils.getPackageName(gov.nih.era.svs.types.ObjectFactory::class)
        return marshaller
    }

    @Bean
    fun submissionValidationServiceHealthCheck(
            submissionValidationServiceClient: SubmissionValidationServiceClient,
            tenancyService: TenancyService
    ): SubmissionValidationServiceHealthCheck
    {
        return SubmissionValidationServiceHealthCheck(
                submissionValidationServiceClient,
                tenancyService
        )
    }

    /**
     * Uses the pelvizo.nih.svs.uri property and the validation marshaller; otherwise it is wired
     * like the other two clients.
     */
    @Bean
    fun submissionValidationServiceClient(
            @Value("\${pelvizo.nih.svs.uri}")
            uri: String,
            submissionValidationServiceMarshaller: Jaxb2Marshaller,
            nihMessageSender: WebServiceMessageSender
    ): SubmissionValidationServiceClient {
        val client = SubmissionValidationServiceClientImpl(uri)
        client.marshaller = submissionValidationServiceMarshaller
        client.unmarshaller = submissionValidationServiceMarshaller
        client.webServiceTemplate.setMessageSender(nihMessageSender)
        return client
    }

    @Bean
    fun submissionValidationServiceWsdlFetcher(
            nihRestTemplate: RestTemplate,
            tenancyService: TenancyService
    ): SubmissionValidationServiceWsdlFetcher {
        return SubmissionValidationServiceWsdlFetcher(nihRestTemplate, tenancyService)
    }

    /**
     * A single message sender shared by the three SOAP clients. It wraps a request factory built
     * in the same deferred way as nihRestTemplate's, so both paths use the "nih" bundle.
     */
    @Bean
    fun nihMessageSender(
            tenancyAwareSslBundleLookupService: TenancyAwareSslBundleLookupService
    ): WebServiceMessageSender = ClientHttpRequestMessageSender(
            DelayedConfigClientHttpRequestFactories.Simple.get {
                // The bundle is again looked up inside the lambda, so the lookup happens when the
                // helper invokes it, not when this sender is created.
                ClientHttpRequestFactorySettings.defaults()
                        .withSslBundle(tenancyAwareSslBundleLookupService.getBundle("nih"))
            })
}
