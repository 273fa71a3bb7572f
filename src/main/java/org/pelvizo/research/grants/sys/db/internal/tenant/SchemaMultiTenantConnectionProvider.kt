/*
 * Implements schema-per-tenant for Hibernate. It registers itself as the multi-tenant connection
 * provider through a properties customizer. Each tenant connection is a fresh data source
 * connection whose schema is set to the tenant id, and release simply closes the connection.
 */
package org.pelvizo.research.grants.sys.db.internal.tenant

import java.sql.Connection
import javax.sql.DataSource
import org.hibernate.cfg.AvailableSettings
import org.hibernate.engine.jdbc.connections.spi.MultiTenantConnectionProvider
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties
import org.springframework.boot.autoconfigure.orm.jpa.HibernatePropertiesCustomizer

/**
 * Hands Hibernate connections of the data source switched to the schema named by the tenant id.
 */
class SchemaMultiTenantConnectionProvider(
    private val dataSource: DataSource,
    private val dataSourceProperties: DataSourceProperties
) : MultiTenantConnectionProvider<String>, HibernatePropertiesCustomizer {

    override fun getAnyConnection(): Connection = dataSource.connection

    override fun releaseAnyConnection(connection: Connection) = connection.close()

    override fun getConnection(tenantIdentifier: String): Connection =
        anyConnection.apply { schema = tenantIdentifier }

    override fun releaseConnection(tenantIdentifier: String, connection: Connection) = releaseAnyConnection(connection)

    /**
     * false tells Hibernate to keep a connection until the transaction ends rather than release it
     * after each statement.
     */
    override fun supportsAggressiveRelease(): Boolean = false

    /**
     * Unwrapping succeeds only for types this provider itself is an instance of, and unwrap
     * returns this provider.
     */
    override fun isUnwrappableAs(unwrapType: Class<*>): Boolean = unwrapType.isInstance(this)

    override fun <T : Any> unwrap(unwrapType: Class<T>): T = unwrapType.cast(this)

    override fun customize(hibernateProperties: MutableMap<String, Any>) {
        hibernateProperties[AvailableSettings.MULTI_TENANT_CONNECTION_PROVIDER] = this
    }
}
