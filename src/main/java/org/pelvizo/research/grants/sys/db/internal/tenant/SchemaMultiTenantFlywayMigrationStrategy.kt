/*
 * Builds, for each environment, a separate Flyway that copies the injected one's configuration
 * with that environment as its sole and default schema, in place of Spring Boot's single default
 * migration.
 */
package org.pelvizo.research.grants.sys.db.internal.tenant

import org.apache.logging.log4j.kotlin.Logging
import org.flywaydb.core.Flyway
import org.springframework.boot.autoconfigure.flyway.FlywayMigrationStrategy

/**
 * Runs each configured Flyway command (migrate, repair, validate, clean, baseline) on the schema
 * of each environment.
 */
class SchemaMultiTenantFlywayMigrationStrategy(
    private val commands: List<String>,
    private val environments: Set<String>
) : FlywayMigrationStrategy, Logging {
    override fun migrate(flyway: Flyway) {
        environments.forEach { environment ->
            val tenantFlyway = Flyway.configure(flyway.configuration.classLoader)
                .configuration(flyway.configuration)
                .schemas(environment)
                .defaultSchema(environment)
                .load()
            // Commands run in list order per schema, so ["clean", "migrate"] empties and then
            // rebuilds each schema before the next environment starts.
            commands.forEach { command ->
                logger.info { "Flyway $command on schema $environment" }
                // An unknown command throws and stops all later commands and environments, but
                // schemas already handled keep their changes.
                when (command) {
                    "migrate" -> tenantFlyway.migrate()
                    "repair" -> tenantFlyway.repair()
                    "validate" -> tenantFlyway.validate()
                    "clean" -> tenantFlyway.clean()
                    "baseline" -> tenantFlyway.baseline()
                    else -> throw IllegalArgumentException("Unknown Flyway command $command")
                }
            }
        }
    }
}
