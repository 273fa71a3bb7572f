package org.pelvizo.research.grants.sys.web.client

import org.springframework.boot.http.client.ClientHttpRequestFactoryBuilder
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings
import org.springframework.http.client.ClientHttpRequestFactory

/**
 * Request factories whose settings are read anew for each request, so that settings depending on
 * the current tenant (such as its SSL bundle) are looked up when a request is made.
 */
object DelayedConfigClientHttpRequestFactories {
    object Simple {
        fun get(settings: () -> ClientHttpRequestFactorySettings): ClientHttpRequestFactory =
            ClientHttpRequestFactory { uri, httpMethod ->
                ClientHttpRequestFactoryBuilder.simple().build(settings()).createRequest(uri, httpMethod)
            }
    }
}
