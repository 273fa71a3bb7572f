package org.pelvizo.research.grants.sys.service

import org.springframework.ws.client.core.WebServiceMessageCallback
import org.springframework.ws.client.core.support.WebServiceGatewaySupport
import org.springframework.ws.soap.client.SoapFaultClientException

/**
 * A SOAP client of one endpoint; the probe sends one request with an empty body through the
 * template. A SOAP fault in answer still means the service is up.
 */
abstract class AbstractExternalServiceSoapClient(uri: String) : WebServiceGatewaySupport(), ExternalServiceClient {
    init {
        defaultUri = uri
    }

    override fun probe() {
        try {
            webServiceTemplate.sendAndReceive(WebServiceMessageCallback { }) { }
        } catch (e: SoapFaultClientException) {
            logger.debug("Probe of $defaultUri answered a SOAP fault: ${e.message}")
        }
    }
}
