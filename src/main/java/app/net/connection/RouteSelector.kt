/*
 * Decides which proxies to try for an address and tracks progress through them. An explicit proxy
 * on the address wins. Otherwise the proxy selector is asked, and a direct connection is used when
 * the URI has no host or the selector returns null or an empty list. hasMoreRoutes stays true
 * while proxies remain or postponed routes wait. Selection walks one batch of routes by index.
 */
package app.net.connection

import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Proxy.NO_PROXY
import okhttp3.Address
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Route
import okhttp3.internal.connection.RealCall
import okhttp3.internal.connection.RouteDatabase
import okhttp3.internal.immutableListOf
import okhttp3.internal.toImmutableList

class RouteSelector(
    val address: Address,
    val routeDatabase: RouteDatabase,
    call: RealCall,
    val eventListener: EventListener
) {
    val call: Call = call
    var proxies = listOf<Proxy>()
    var inetSocketAddresses = listOf<InetSocketAddress>()
    val postponedRoutes = ArrayList<Route>()

    var nextProxyIndex = 0

    init {
        val url = address.url
        val proxy = address.proxy
        proxies = if (proxy != null) {
            listOf(proxy)
        } else {
            val uri = url.toUri()
            if (uri.host == null) {
                immutableListOf(NO_PROXY)
            } else {
                address.proxySelector.select(uri)?.takeIf { it.isNotEmpty() }
                    ?.toImmutableList()
                    ?: immutableListOf(NO_PROXY)
            }
        }
    }

    fun hasMoreRoutes(): Boolean = nextProxyIndex < proxies.size || postponedRoutes.isNotEmpty()

    class Selection(routes: ArrayList<Route>) {
        val routes: List<Route> = routes
        var nextIndex = 0

        fun hasNext(): Boolean = nextIndex < routes.size
    }
}
