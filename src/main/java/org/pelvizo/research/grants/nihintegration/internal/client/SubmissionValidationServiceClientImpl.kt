/*
 * Implements SubmissionValidationServiceClient purely by inheritance, passing the URI to
 * AbstractExternalServiceSoapClient and adding no members.
 */
package org.pelvizo.research.grants.nihintegration.internal.client

import org.pelvizo.research.grants.nihintegration.SubmissionValidationServiceClient
import org.pelvizo.research.grants.sys.service.AbstractExternalServiceSoapClient

class SubmissionValidationServiceClientImpl(uri: String) : AbstractExternalServiceSoapClient(uri), SubmissionValidationServiceClient
