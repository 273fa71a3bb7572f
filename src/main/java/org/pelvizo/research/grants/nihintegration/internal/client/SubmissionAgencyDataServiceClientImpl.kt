/*
 * Implements SubmissionAgencyDataServiceClient purely by inheritance, passing the URI to
 * AbstractExternalServiceSoapClient and adding no members.
 */
package org.pelvizo.research.grants.nihintegration.internal.client

import org.pelvizo.research.grants.nihintegration.SubmissionAgencyDataServiceClient
import org.pelvizo.research.grants.sys.service.AbstractExternalServiceSoapClient

class SubmissionAgencyDataServiceClientImpl(uri: String) : AbstractExternalServiceSoapClient(uri), SubmissionAgencyDataServiceClient
