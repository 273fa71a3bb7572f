/*
 * Implements SubmissionImageServiceClient purely by inheritance, passing the URI to
 * AbstractExternalServiceSoapClient and adding no members.
 */
package org.pelvizo.research.grants.nihintegration.internal.client

import org.pelvizo.research.grants.nihintegration.SubmissionImageServiceClient
import org.pelvizo.research.grants.sys.service.AbstractExternalServiceSoapClient

class SubmissionImageServiceClientImpl(uri: String) : AbstractExternalServiceSoapClient(uri), SubmissionImageServiceClient
