/*
 * Exercises the assembled application end to end through MockMvc, sending each request to a host
 * whose first label picks the tenant. The call helper builds every API request, adding a bearer
 * token and a JSON body when they are given, and json reads the response body as a tree. Tests
 * that change configurations or proposals delete them at the start and at the end, since all tests
 * share one database and may run in any order. The remaining tests take single beans as parameters
 * and check them directly.
 */
package org.pelvizo.research.grants

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.File
import java.net.URI
import java.net.URL
import java.nio.file.Files
import java.util.Base64
import org.flywaydb.core.Flyway
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.pelvizo.research.grants.sys.conversion.SafeConversionService
import org.pelvizo.research.grants.sys.db.internal.tenant.SchemaMultiTenantFlywayMigrationStrategy
import org.pelvizo.research.grants.sys.xml.SchemaFetcherService
import org.pelvizo.research.grants.sys.xml.XmlBeansService
import org.pelvizo.research.grants.sys.xml.internal.service.SchemaSingleFetcherService
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.http.HttpMethod
import org.springframework.http.MediaType
import org.springframework.jdbc.core.JdbcTemplate
import org.springframework.mock.web.MockHttpServletResponse
import org.springframework.test.web.servlet.MockMvc
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders

/**
 * The service as it is joined at start, against PostgreSQL and the stand-ins of stubs/ (the
 * README's test command starts them).
 */
@SpringBootTest
@AutoConfigureMockMvc
class GrantsApplicationTests(
    @Autowired private val mockMvc: MockMvc,
    @Autowired private val objectMapper: ObjectMapper
) {
    /**
     * A certificate body as the configurations API takes it: the client keystore file in Base64
     * with its store password. It is read when each test instance is built, so a missing file
     * fails every test.
     */
    private val certificate = """{"certificate": "${Base64.getEncoder().encodeToString(File("stubs/certs/client.jks").readBytes())}", "password": "changeit"}"""

    /**
     * By default a request goes to tenant dev with a known token; a null token sends no
     * Authorization header, and a null body sends no content.
     */
    private fun call(
        method: HttpMethod,
        path: String,
        tenant: String = "dev",
        token: String? = "alice-token",
        body: String? = null
    ): MockHttpServletResponse {
        val request = MockMvcRequestBuilders.request(method, "http://$tenant.localhost$path")
        token?.let { request.header("Authorization", "Bearer $it") }
        body?.let { request.contentType(MediaType.APPLICATION_JSON).content(it) }
        // No expectations are set, so every status comes back and each test asserts it itself.
        return mockMvc.perform(request).andReturn().response
    }

    private fun json(response: MockHttpServletResponse): JsonNode = objectMapper.readTree(response.contentAsString)

    @Test
    fun `certificate configuration is stored, read, replaced and deleted`() {
        // Clears anything left from an earlier run; the status of this call is not checked.
        call(HttpMethod.DELETE, "/api/v1/configurations")
        assertEquals(404, call(HttpMethod.GET, "/api/v1/configurations").status)

        val posted = call(HttpMethod.POST, "/api/v1/configurations", body = """{"ggCertificate": $certificate, "nihCertificate": $certificate}""")
        assertEquals(200, posted.status)
        val stored = json(call(HttpMethod.GET, "/api/v1/configurations"))
        // The GET returns the stored password and the Base64 text exactly as they were posted.
        assertEquals("changeit", stored["nihCertificate"]["password"].asText())
        assertEquals(objectMapper.readTree(certificate)["certificate"], stored["ggCertificate"]["certificate"])

        // Posting null for one certificate clears it while the other stays, and the GET then shows
        // it as JSON null.
        call(HttpMethod.POST, "/api/v1/configurations", body = """{"ggCertificate": null, "nihCertificate": $certificate}""")
        assertTrue(json(call(HttpMethod.GET, "/api/v1/configurations"))["ggCertificate"].isNull)

        // An unknown field is rejected with 400 rather than ignored.
        assertEquals(400, call(HttpMethod.POST, "/api/v1/configurations", body = """{"unknown": 1}""").status)
        assertEquals(200, call(HttpMethod.DELETE, "/api/v1/configurations").status)
        assertEquals(404, call(HttpMethod.GET, "/api/v1/configurations").status)
    }

    @Test
    fun `what one host's tenant stores is not seen from another`() {
        call(HttpMethod.DELETE, "/api/v1/configurations", tenant = "test")
        // The proposal id is kept only so the proposal can be deleted at the end.
        val id = json(call(HttpMethod.POST, "/api/v1/proposals", tenant = "test", body = """{"title": "Only in test"}"""))["id"].asLong()
        call(HttpMethod.POST, "/api/v1/configurations", tenant = "test", body = """{"ggCertificate": $certificate}""")

        assertTrue(call(HttpMethod.GET, "/api/v1/proposals", tenant = "test").contentAsString.contains("Only in test"))
        assertEquals(200, call(HttpMethod.GET, "/api/v1/configurations", tenant = "test").status)
        // dev is the system tenant: an unknown host name gets it too. Ids are counted per schema.
        for (other in listOf("dev", "unknown")) {
            // Matching on the title rather than the id keeps the check valid when ids repeat
            // across schemas.
            assertFalse(call(HttpMethod.GET, "/api/v1/proposals", tenant = other).contentAsString.contains("Only in test"))
            // The configuration stored for test gives 404 on the other hosts.
            assertEquals(404, call(HttpMethod.GET, "/api/v1/configurations", tenant = other).status)
        }
        call(HttpMethod.DELETE, "/api/v1/configurations", tenant = "test")
        call(HttpMethod.DELETE, "/api/v1/proposals/$id", tenant = "test")
    }

    @Test
    fun `proposals are listed, paged, read, created, updated and deleted`() {
        // The second proposal carries only a title, so creating one needs no other field.
        val first = json(call(HttpMethod.POST, "/api/v1/proposals", body = """{"principalInvestigator": "Ann", "proposalNumber": "P-1", "sponsorName": "NIH", "title": "One"}"""))
        val second = json(call(HttpMethod.POST, "/api/v1/proposals", body = """{"title": "Two"}"""))
        val ids = listOf(first, second).map { it["id"].asLong() }

        // Proposals are listed under _embedded.proposalList; containsAll is used instead of
        // equality because other rows may exist.
        val all = json(call(HttpMethod.GET, "/api/v1/proposals"))["_embedded"]["proposalList"].map { it["id"].asLong() }
        assertTrue(all.containsAll(ids))
        val page = json(call(HttpMethod.GET, "/api/v1/proposals?page=0&size=1"))
        assertEquals(1, page["_embedded"]["proposalList"].size())
        // With size 1 the page holds one item, while totalElements counts all rows, at least the
        // two just made.
        assertTrue(page["page"]["totalElements"].asLong() >= 2)

        // A POST carrying an existing id updates that proposal instead of creating a new one.
        val updated = call(HttpMethod.POST, "/api/v1/proposals", body = """{"id": ${ids[0]}, "title": "One, revised"}""")
        assertEquals(200, updated.status)
        assertEquals("One, revised", json(call(HttpMethod.GET, "/api/v1/proposals/${ids[0]}"))["title"].asText())

        // DELETE answers with the proposal it deleted.
        assertEquals("Two", json(call(HttpMethod.DELETE, "/api/v1/proposals/${ids[1]}"))["title"].asText())
        assertEquals(404, call(HttpMethod.GET, "/api/v1/proposals/${ids[1]}").status)

        val deleteMissing = call(HttpMethod.DELETE, "/api/v1/proposals/${ids[1]}")
        assertEquals(404, deleteMissing.status)
        // Errors come as an array of messages; for id 42 the first message reads Failed to delete
        // proposal with id 42.
        assertEquals("Failed to delete proposal with id ${ids[1]}.", json(deleteMissing)[0]["message"].asText())
        val updateMissing = call(HttpMethod.POST, "/api/v1/proposals", body = """{"id": ${ids[1]}, "title": "Gone"}""")
        // Updating a missing id gives 400, not the 404 that delete gives.
        assertEquals(400, updateMissing.status)
        assertTrue(json(updateMissing)[0]["message"].asText().startsWith("Failed to save proposal"))
        call(HttpMethod.DELETE, "/api/v1/proposals/${ids[0]}")
    }

    @Test
    fun `every API call needs a token the auth service knows, but for the excluded paths`() {
        // No token and an unknown token both give 401; a second known token passes.
        assertEquals(401, call(HttpMethod.GET, "/api/v1/proposals", token = null).status)
        assertEquals(401, call(HttpMethod.GET, "/api/v1/proposals", token = "unknown-token").status)
        assertEquals(200, call(HttpMethod.GET, "/api/v1/proposals", token = "bob-token").status)
        // The token may come in an authToken cookie instead of the header, so this request is
        // built without call.
        val withCookie = MockMvcRequestBuilders.get("http://dev.localhost/api/v1/proposals")
            .cookie(jakarta.servlet.http.Cookie("authToken", "alice-token"))
        assertEquals(200, mockMvc.perform(withCookie).andReturn().response.status)
        // The test asserts only that the status is not 401, since the health status code depends
        // on the checks.
        assertTrue(call(HttpMethod.GET, "/actuator/health", token = null).status != 401)
        assertTrue(call(HttpMethod.GET, "/favicon.ico", token = null).status != 401)
    }

    @Test
    fun `the SOAP checks are up with the tenant's stored certificates and down without them`() {
        // With no stored certificates, the SOAP checks find no keystore for the tenant.
        call(HttpMethod.DELETE, "/api/v1/configurations")
        val soapChecks = listOf(
            "applicationWebServicesHealthCheck",
            "submissionAgencyDataServiceHealthCheck",
            "submissionImageServiceHealthCheck",
            "submissionValidationServiceHealthCheck"
        )
        val restChecks = listOf("authRestClientHealthCheck", "opportunitySearchRestHealthCheck", "formSearchRestHealthCheck")
        // Components are keyed by health-check bean name and are read without a token.
        fun components() = json(call(HttpMethod.GET, "/actuator/health", token = null))["components"]

        val without = components()
        soapChecks.forEach { assertEquals("DOWN", without[it]["status"].asText(), it) }
        // The REST checks need no certificate and are up either way.
        restChecks.forEach { assertEquals("UP", without[it]["status"].asText(), it) }
        // The error text comes from the missing-keystore exception for bundle nih of tenant dev.
        assertTrue(without["submissionImageServiceHealthCheck"]["details"]["error"].asText().contains("'nih' of tenant 'dev'"))

        call(HttpMethod.POST, "/api/v1/configurations", body = """{"ggCertificate": $certificate, "nihCertificate": $certificate}""")
        // Once both certificates are stored, all seven checks are up.
        val with = components()
        (soapChecks + restChecks).forEach { assertEquals("UP", with[it]["status"].asText(), it) }
        // Removes the certificates so later tests start without them.
        call(HttpMethod.DELETE, "/api/v1/configurations")
    }

    @Test
    fun `the login redirect returns to the path on this host`() {
        val response = call(HttpMethod.GET, "/api/v1/auth/redirect?returnTo=/api/v1/configurations")
        assertEquals(302, response.status)
        // A relative returnTo is joined to the request's own scheme and host.
        assertEquals("http://dev.localhost/api/v1/configurations", response.getHeader("Location"))
    }

    @Test
    fun `the Flyway strategy runs each command on each environment's schema`(
        @Autowired flyway: Flyway,
        @Autowired jdbcTemplate: JdbcTemplate
    ) {
        // Two throwaway schemas, dropped in finally even when an assertion fails.
        val schemas = setOf("flyway_one", "flyway_two")
        try {
            // Each of migrate, validate and repair runs against both schemas; migrate creates the
            // tables checked below.
            SchemaMultiTenantFlywayMigrationStrategy(listOf("migrate", "validate", "repair"), schemas).migrate(flyway)
            schemas.forEach { schema ->
                val tables = jdbcTemplate.queryForList(
                    "SELECT table_name FROM information_schema.tables WHERE table_schema = ?", String::class.java, schema
                )
                // Each schema must hold at least the property and proposal tables.
                assertTrue(tables.containsAll(listOf("property", "proposal")), schema)
            }
            // A command name the strategy does not know is refused with IllegalArgumentException.
            assertThrows(IllegalArgumentException::class.java) {
                SchemaMultiTenantFlywayMigrationStrategy(listOf("unknown"), schemas).migrate(flyway)
            }
        } finally {
            // CASCADE drops the tables along with each schema.
            schemas.forEach { jdbcTemplate.execute("DROP SCHEMA IF EXISTS $it CASCADE") }
        }
    }

    @Test
    fun `conversions give booleans, URIs and URLs, and null where they fail`(
        @Autowired safeConversionService: SafeConversionService
    ) {
        // Words are matched regardless of case; Boolean::class.javaObjectType asks for
        // java.lang.Boolean, so null can come back.
        listOf("Y", "yes", "ON", "1", "true").forEach { assertEquals(true, safeConversionService.convert(it, Boolean::class.javaObjectType), it) }
        listOf("n", "No", "off", "0", "FALSE").forEach { assertEquals(false, safeConversionService.convert(it, Boolean::class.javaObjectType), it) }
        // Numbers convert by whether they are zero: 7 gives true and 0 gives false.
        assertEquals(true, safeConversionService.convert(7, Boolean::class.javaObjectType))
        assertEquals(false, safeConversionService.convert(0, Boolean::class.javaObjectType))
        // A value that cannot be converted yields null instead of throwing.
        assertNull(safeConversionService.convert("maybe", Boolean::class.javaObjectType))
        assertEquals(URI("http://localhost/a?b=c"), safeConversionService.convert("http://localhost/a?b=c", URI::class.java))
        assertEquals(URL("http://localhost/a"), safeConversionService.convert("http://localhost/a", URL::class.java))
        assertNull(safeConversionService.convert("not a url", URL::class.java))
    }

    @Test
    fun `the schema fetcher follows imports and includes, and single schemas come from the cache`(
        @Autowired schemaFetcherService: SchemaFetcherService,
        @Autowired schemaSingleFetcherService: SchemaSingleFetcherService
    ) {
        // Schemas live in a fresh temp folder; each helper call writes one file and returns its
        // file: URI.
        val folder = Files.createTempDirectory("schemas").toFile()
        fun schema(name: String, vararg references: String) = File(folder, name).apply {
            parentFile.mkdirs()
            writeText(
                """<xs:schema xmlns:xs="http://www.w3.org/2001/XMLSchema">${references.joinToString("")}</xs:schema>"""
            )
        }.toURI().toString()
        val main = schema("main.xsd", """<xs:import namespace="urn:a" schemaLocation="a/a.xsd"/>""")
        val a = schema("a/a.xsd", """<xs:include schemaLocation="../b.xsd"/>""", """<xs:import namespace="urn:x"/>""")
        val b = schema("b.xsd", """<xs:include schemaLocation="a/a.xsd"/>""")

        // The cycle ends, and main, a and b each appear once.
        assertEquals(setOf(main, a, b), schemaFetcherService.fetch(main).keys)

        // b.xsd was already fetched above, so this fetch and the next come from the cache, and the
        // file change is not seen.
        val before = schemaSingleFetcherService.fetch(b)
        File(folder, "b.xsd").writeText("<changed/>")
        assertEquals(before, schemaSingleFetcherService.fetch(b))
    }

    @Test
    fun `XMLBeans parses XML and rejects what is not`(@Autowired xmlBeansService: XmlBeansService) {
        val parsed = xmlBeansService.parse("<proposal><title>One</title></proposal>")
        // The path starts at the document node, so ./proposal/title reaches the title element.
        assertEquals("One", parsed.selectPath("./proposal/title")[0].newCursor().textValue)
        // An unclosed element makes parse throw XmlException.
        assertThrows(org.apache.xmlbeans.XmlException::class.java) { xmlBeansService.parse("<proposal>") }
    }
}
