/*
 * Implements ApplicationWebServicesClient purely by inheritance: the WSDL location goes to
 * AbstractExternalServiceSoapClient, and no members are added.
 */
package org.pelvizo.research.grants.ggintegration.internal.client

import org.pelvizo.research.grants.ggintegration.ApplicationWebServicesClient
import org.pelvizo.research.grants.sys.service.AbstractExternalServiceSoapClient

class ApplicationWebServicesClientImpl(wsdlLocation: String) :
    AbstractExternalServiceSoapClient(wsdlLocation), ApplicationWebServicesClient
