/*
 * Builds the Grants.gov SOAP client from a JAXB marshaller and an SSL-bundle-backed message
 * sender, and builds the REST clients from their URIs and the injected RestClient.Builder. Spring
 * resolves beans by parameter type, so each health check receives the client bean returned just
 * above it, together with the TenancyService. The SOAP client needs the marshaller and message
 * sender to exist first, and Spring creates them first because they are its parameters. The WSDL
 * fetcher is separate from that chain and depends only on the plain RestTemplate.
 */
package org.pelvizo.research.grants.ggintegration.internal.config

import gov.grants.apply.services.applicantwebservices_v2.ObjectFactory
import org.pelvizo.research.grants.ggintegration.ApplicationWebServicesClient
import org.pelvizo.research.grants.ggintegration.FormSearchRestClient
import org.pelvizo.research.grants.ggintegration.OpportunityDetailsRestClient
import org.pelvizo.research.grants.ggintegration.OpportunityFilesRestClient
import org.pelvizo.research.grants.ggintegration.OpportunityFoldersRestClient
import org.pelvizo.research.grants.ggintegration.OpportunityPackagesRestClient
import org.pelvizo.research.grants.ggintegration.OpportunitySearchRestClient
import org.pelvizo.research.grants.ggintegration.internal.client.ApplicationWebServicesClientImpl
import org.pelvizo.research.grants.ggintegration.internal.client.FormSearchRestClientImpl
import org.pelvizo.research.grants.ggintegration.internal.client.OpportunityDetailsRestClientImpl
import org.pelvizo.research.grants.ggintegration.internal.client.OpportunityFilesRestClientImpl
import org.pelvizo.research.grants.ggintegration.internal.client.OpportunityFoldersRestClientImpl
import org.pelvizo.research.grants.ggintegration.internal.client.OpportunityPackagesRestClientImpl
import org.pelvizo.research.grants.ggintegration.internal.client.OpportunitySearchRestClientImpl
import org.pelvizo.research.grants.ggintegration.internal.health.ApplicationWebServicesHealthCheck
import org.pelvizo.research.grants.ggintegration.internal.health.FormSearchRestHealthCheck
import org.pelvizo.research.grants.ggintegration.internal.health.OpportunityDetailsRestHealthCheck
import org.pelvizo.research.grants.ggintegration.internal.health.OpportunityFilesRestHealthCheck
import org.pelvizo.research.grants.ggintegration.internal.health.OpportunityFoldersRestHealthCheck
import org.pelvizo.research.grants.ggintegration.internal.health.OpportunityPackagesRestHealthCheck
import org.pelvizo.research.grants.ggintegration.internal.health.OpportunitySearchRestHealthCheck
import org.pelvizo.research.grants.ggintegration.internal.wsdl.ApplicationWebServicesWsdlFetcher
import org.pelvizo.research.grants.sys.reflect.ReflectUtils
import org.pelvizo.research.grants.sys.ssl.TenancyAwareSslBundleLookupService
import org.pelvizo.research.grants.sys.tenancy.TenancyService
import org.pelvizo.research.grants.sys.web.client.DelayedConfigClientHttpRequestFactories
import org.springframework.beans.factory.annotation.Value
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.oxm.jaxb.Jaxb2Marshaller
import org.springframework.web.client.RestClient
import org.springframework.web.client.RestTemplate
import org.springframework.ws.transport.WebServiceMessageSender
import org.springframework.ws.transport.http.ClientHttpRequestMessageSender

/**
 * Wires the Grants.gov SOAP client, the REST clients and a health check for each. Each client
 * takes its endpoint from its own pelvizo.gg.* property. Startup fails if any of these properties is
 * missing, because none of the placeholders has a default.
 */
@Configuration
class GrantsGovConfiguration {


    /**
     * A RestTemplate with default settings and no SSL bundle. In this configuration, only the WSDL
     * fetcher receives it, so its requests do not use the "gg" bundle that the SOAP message sender
     * uses.
     */
    @Bean
    fun grantsGovRestTemplate(): RestTemplate {
        return RestTemplate()
    }

    @Bean
    fun grantsGovMarshaller(): Jaxb2Marshaller {
        // The JAXB context path is taken from ReflectUtils.getPackageName applied to the generated
        // ObjectFactory class. As a result, the marshaller binds the classes of that generated
        // package and needs no hand-kept list of them.
        return Jaxb2Marshaller().apply {
            contextPath = ReflectUtils.getPackageName(ObjectFactory::class)
        }
    }

    @Bean
    fun grantsGovMessageSender(
        tenancyAwareSslBundleLookupService: TenancyAwareSslBundleLookupService
    ): WebServiceMessageSender {
        // SOAP traffic goes through this sender rather than the RestTemplate above.
        return ClientHttpRequestMessageSender(
            DelayedConfigClientHttpRequestFactories.Simple.get {
                ClientHttpRequestFactorySettings.defaults().withSslBundle(tenancyAwareSslBundleLookupService.getBundle("gg"))
            }
        )
    }

    /**
     * The pelvizo.gg.aws.uri value is used as the WSDL location of the client.
     */
    @Bean
    fun applicationWebServicesClient(
        @Value("\${pelvizo.gg.aws.uri}") uri: String,
        grantsGovMarshaller: Jaxb2Marshaller,
        grantsGovMessageSender: WebServiceMessageSender
    ) : ApplicationWebServicesClient {
        return ApplicationWebServicesClientImpl(
            wsdlLocation = uri).apply {
            // One Jaxb2Marshaller serves as both marshaller and unmarshaller, so requests and
            // responses share the same JAXB context.
            marshaller = grantsGovMarshaller
            unmarshaller = grantsGovMarshaller
            // This replaces the template's message sender with the SSL-bundle-backed one. Without
            // this step, the client would send through the template's default sender, and the "gg"
            // bundle would not apply.
            webServiceTemplate.setMessageSender(grantsGovMessageSender)
        }
    }

    @Bean
    fun applicationWebServicesHealthCheck(
        applicationWebServicesClient: ApplicationWebServicesClient,
        tenancyService: TenancyService
    ): ApplicationWebServicesHealthCheck {
        // The check is built from the SOAP client bean and the TenancyService.
        return ApplicationWebServicesHealthCheck(applicationWebServicesClient, tenancyService)
    }

    @Bean
    fun applicationWebServicesWsdlFetcher(
        grantsGovRestTemplate: RestTemplate,
    ): ApplicationWebServicesWsdlFetcher {
        // The fetcher gets the plain RestTemplate, not the SOAP message sender.
        return ApplicationWebServicesWsdlFetcher(grantsGovRestTemplate)
    }

    
    @Bean
    fun opportunitySearchRestClient(
        @Value("\${pelvizo.gg.rest.opp.search.uri}") oppSearchUri: String,
        restClientBuilder: RestClient.Builder,
    ): OpportunitySearchRestClient {
        // The search URI and the builder are handed to the implementation, and any further
        // building happens inside it. Each REST client below takes the same injected
        // RestClient.Builder.
        return OpportunitySearchRestClientImpl(oppSearchUri, restClientBuilder)
    }

    @Bean
    fun opportunitySearchRestHealthCheck(
        opportunitySearchRestClient: OpportunitySearchRestClient,
        tenancyService: TenancyService
    ): OpportunitySearchRestHealthCheck {
        // This check receives the OpportunitySearchRestClient bean created above.
        return OpportunitySearchRestHealthCheck(opportunitySearchRestClient, tenancyService)
    }


    @Bean
    fun opportunityDetailsRestClient(
        @Value("\${pelvizo.gg.rest.opp.details.uri}") oppDetailsUri: String,
        restClientBuilder: RestClient.Builder
    ): OpportunityDetailsRestClient {
        // Endpoint value: pelvizo.gg.rest.opp.details.uri.
        return OpportunityDetailsRestClientImpl(oppDetailsUri, restClientBuilder)
    }

    @Bean
    fun opportunityDetailsRestHealthCheck(
        opportunityDetailsRestClient: OpportunityDetailsRestClient,
        tenancyService: TenancyService,
    ): OpportunityDetailsRestHealthCheck {
        // This check receives the details client bean and the TenancyService.
        return OpportunityDetailsRestHealthCheck(opportunityDetailsRestClient, tenancyService)
    }

    @Bean
    fun opportunityFilesRestClient(
        @Value("\${pelvizo.gg.rest.opp.att.dl.uri}") oppAttDlUri: String,
        restClientBuilder: RestClient.Builder
    ): OpportunityFilesRestClient {
        // The files client takes its URI from the att.dl property, not from a property with
        // "files" in its name.
        return OpportunityFilesRestClientImpl(oppAttDlUri, restClientBuilder)
    }

    @Bean
    fun opportunityFilesRestHealthCheck(
        opportunityFilesRestClient: OpportunityFilesRestClient,
        tenancyService: TenancyService
    ): OpportunityFilesRestHealthCheck {
        // This check receives the files client bean and the TenancyService.
        return OpportunityFilesRestHealthCheck(opportunityFilesRestClient, tenancyService)
    }

    @Bean
    fun opportunityFoldersRestClient(
        @Value("\${pelvizo.gg.rest.opp.folder.dl.uri}") oppFolderDlUri: String,
        restClientBuilder: RestClient.Builder
    ): OpportunityFoldersRestClient {
        // The folders client takes its URI from the folder.dl property.
        return OpportunityFoldersRestClientImpl(oppFolderDlUri, restClientBuilder)
    }

    @Bean
    fun opportunityFoldersRestHealthCheck(
        opportunityFoldersRestClient: OpportunityFoldersRestClient,
        tenancyService: TenancyService
    ): OpportunityFoldersRestHealthCheck {
        // This check receives the folders client bean and the TenancyService.
        return OpportunityFoldersRestHealthCheck(opportunityFoldersRestClient, tenancyService)
    }

    @Bean
    fun opportunityPackagesRestClient(
        @Value("\${pelvizo.gg.rest.opp.pkg.forms.uri}") oppPackageFormsUri: String,
        restClientBuilder: RestClient.Builder,
    ): OpportunityPackagesRestClient {
        // The packages client takes its URI from the pkg.forms property.
        return OpportunityPackagesRestClientImpl(oppPackageFormsUri, restClientBuilder)
    }

    @Bean
    fun opportunityPackagesRestHealthCheck(
        opportunityPackagesRestClient: OpportunityPackagesRestClient,
        tenancyService: TenancyService,
    ): OpportunityPackagesRestHealthCheck {
        // This check receives the packages client bean and the TenancyService.
        return OpportunityPackagesRestHealthCheck(opportunityPackagesRestClient, tenancyService)
    }

    @Bean
    fun formSearchRestClient(
        @Value("\${pelvizo.gg.rest.forms.search.uri}") formsSearchUri: String,
        @Value("\${pelvizo.gg.forms.uri.base}") formsUriBase: String,
        restClientBuilder: RestClient.Builder
    ): FormSearchRestClient {
        // This is the only client here that takes two URIs: a search endpoint and a separate forms
        // base URI. Named arguments keep the two String parameters from being swapped.
        return FormSearchRestClientImpl(formsSearchUri = formsSearchUri, formsUriBase = formsUriBase, restClientBuilder = restClientBuilder)
    }

    @Bean
    fun formSearchRestHealthCheck(
        formSearchRestClient: FormSearchRestClient,
        tenancyService: TenancyService
    ): FormSearchRestHealthCheck {
        // This check receives the form search client bean and the TenancyService.
        return FormSearchRestHealthCheck(formSearchRestClient, tenancyService)
    }
}
