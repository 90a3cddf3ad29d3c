package app.net.connection

import java.io.ByteArrayInputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.Socket
import java.net.SocketAddress
import java.net.URI
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.util.Base64
import javax.net.SocketFactory
import okhttp3.Address
import okhttp3.Authenticator
import okhttp3.ConnectionSpec
import okhttp3.Dns
import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Route
import okhttp3.internal.connection.RealCall
import okhttp3.internal.connection.RouteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import tasks.Task

class ConnectionTest {
    /**
     * A real call, used only as the target of the weak references below.
     */
    private val call = OkHttpClient().newCall(Request.Builder().url("http://example.test/").build()) as RealCall

    private class Selector(private val answer: List<Proxy>) : ProxySelector() {
        val asked = mutableListOf<URI>()
        override fun select(uri: URI): List<Proxy> = answer.also { asked += uri }
        override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) = Unit
    }

    private fun address(proxy: Proxy?, selector: ProxySelector) = Address(
        "example.test", 80, Dns.SYSTEM, SocketFactory.getDefault(), null, null, null, Authenticator.NONE,
        proxy, listOf(Protocol.HTTP_1_1), listOf(ConnectionSpec.CLEARTEXT), selector,
    )

    private fun selector(address: Address) = RouteSelector(address, RouteDatabase(), call, EventListener.NONE)

    @Test
    fun routeSelectorPicksProxies() {
        val explicit = Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.test", 8080))
        // With an explicit proxy, the selector is never asked.
        val unused = Selector(listOf(Proxy.NO_PROXY))
        assertEquals(listOf(explicit), selector(address(explicit, unused)).proxies)
        assertTrue(unused.asked.isEmpty())

        val empty = Selector(emptyList())
        // An empty answer falls back to NO_PROXY, and the selector is asked with the address host.
        assertEquals(listOf(Proxy.NO_PROXY), selector(address(null, empty)).proxies)
        assertEquals("example.test", empty.asked.single().host)
        val routes = selector(address(null, Selector(listOf(explicit, Proxy.NO_PROXY))))
        assertEquals(listOf(explicit, Proxy.NO_PROXY), routes.proxies)

        assertTrue(routes.hasMoreRoutes())
        // Index 2 is past both proxies, so only postponed routes keep hasMoreRoutes true.
        routes.nextProxyIndex = 2
        assertFalse(routes.hasMoreRoutes())
        routes.postponedRoutes += Route(routes.address, explicit, InetSocketAddress.createUnresolved("example.test", 80))
        assertTrue(routes.hasMoreRoutes())
    }

    /**
     * One second of keep-alive, in nanoseconds.
     */
    private val keepAlive = 1_000_000_000L

    private fun connection(pool: ConnectionPool, idleFor: Long, call: RealCall? = null) =
        Connection(Socket(), null).apply {
            // Backdates idleAtNanos so the connection has been idle for idleFor.
            idleAtNanos = System.nanoTime() - idleFor
            if (call != null) allocations += WeakReference(call)
            pool.connections += this
        }

    @Test
    fun cleanerEvictsOrWaits() {
        val pool = ConnectionPool(1, keepAlive)
        val cleaner = IdleConnectionCleaner(pool, "cleanup")
        // An empty pool returns -1 because there is nothing to clean.
        assertEquals(-1, cleaner.runCleanup())

        val busy = connection(pool, 0, call)
        // With only a busy connection, the cleaner waits a full keep-alive.
        assertEquals(keepAlive, cleaner.runCleanup())
        val idle = connection(pool, keepAlive / 4)
        val wait = cleaner.runCleanup()
        // Idle for a quarter of keep-alive, so the wait is at most the remaining three quarters.
        assertTrue(wait in 1..keepAlive * 3 / 4)

        val older = connection(pool, keepAlive / 2)
        // Two idle connections exceed maxIdleConnections 1, so the longest idle one is evicted and
        // the cleaner asks to run again at once.
        assertEquals(0, cleaner.runCleanup())
        assertEquals(listOf(busy, idle), pool.connections)
        // Eviction marks the connection for no new exchanges and closes its socket.
        assertTrue(older.noNewExchanges && older.socket!!.isClosed)

        pool.connections -= busy
        connection(pool, keepAlive * 2)
        // Of the two idle connections, the one idle twice keep-alive is evicted.
        assertEquals(0, cleaner.runCleanup())
        assertEquals(listOf(idle), pool.connections)

        pool.connections -= idle
        // A cleared reference: pruning empties the allocations and backdates the connection, so it
        // is evicted at once.
        val gone = connection(pool, 0, null).apply { allocations += WeakReference<RealCall>(null) }
        pool.cleanupQueue.scheduled += cleaner
        pool.cleanupQueue.scheduled += object : Task("keep", false) { override fun runCleanup() = -1L }
        // Evicting the last connection cancels the cancelable tasks, the cleaner among them.
        assertEquals(0, cleaner.runCleanup())
        assertTrue(gone.socket!!.isClosed && pool.connections.isEmpty())
        // Only the non-cancelable task survives.
        assertEquals(listOf("keep"), pool.cleanupQueue.scheduled.map { it.name })
    }

    @Test
    fun peerCertificatesAndConnectionErrors() {
        // A fixed X.509 certificate whose subject is checked below.
        val pem = Base64.getDecoder().decode(
            "MIIBNjCB3aADAgECAggRTIIuhPCG9TAKBggqhkjOPQQDAjAPMQ0wCwYDVQQDEwRwZWVyMCAXDTI2MTIxMzAwNDAxM1oYDzIxMjYxMTE5MDA0MDEzWjAPMQ0wCwYDVQQDEwRwZWVyMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEE1VaDzE3EdQfGyxB0Tk89A7Xf3LRwcf4VvmUIBMOH6bimEEyHB4N6V5p6sFna/lxAs9D9+osFgzbSq+nE8n73qMhMB8wHQYDVR0OBBYEFNoxmXV6Z5aLSJ8GWIOqZ8p/AeAUMAoGCCqGSM49BAMCA0gAMEUCIQDhJDKo0Zu9CK679A7dmIBOMwqFhnrV7cgFwpMCpxznDwIgEW7JTdR0sYGQbkwUt2qx9cHJd+WlDYrze2DDMYvUWKM=")
        val certificate = CertificateFactory.getInstance("X.509").generateCertificate(ByteArrayInputStream(pem))
        val loader = PeerCertificatesLoader(Connection(null, Handshake(listOf(certificate))))
        assertEquals("CN=peer", loader().single().subjectX500Principal.name)
        val other = object : Certificate("other") {
            override fun getEncoded() = ByteArray(0)
            override fun verify(key: java.security.PublicKey) = Unit
            override fun verify(key: java.security.PublicKey, sigProvider: String) = Unit
            override fun toString() = "other"
            override fun getPublicKey() = certificate.publicKey
        }
        // A certificate that is not an X509Certificate makes the loader throw ClassCastException.
        assertTrue(runCatching { PeerCertificatesLoader(Connection(null, Handshake(listOf(other))))() }.exceptionOrNull() is ClassCastException)

        val first = IOException("first")
        val error = ConnectionException(first)
        // lastCause changes independently; firstCause and cause stay the constructor's argument.
        error.lastCause = IOException("last")
        assertSame(first, error.firstCause)
        assertSame(first, error.cause)
        assertEquals("last", error.lastCause.message)
    }
}
