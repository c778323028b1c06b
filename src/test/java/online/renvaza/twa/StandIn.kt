/*
 * Holds one HTTP server that all tests in the process share, and the port is picked once. start
 * sets both base properties to it. down stops the server around a block and then restarts it on
 * the same port. await pumps the main looper while it polls a condition.
 */
package online.renvaza.twa

import com.sun.net.httpserver.HttpServer
import org.robolectric.shadows.ShadowLooper
import server.StandInServer

/** Starts the stand-in server once and points the app's two base addresses at it. */
object StandIn {
    var server: HttpServer = StandInServer.start(0)
    private val base = "http://127.0.0.1:${server.address.port}"

    fun start() {
        System.setProperty("widget.base", base)
        System.setProperty("billing.base", base)
    }

    /** Stops the server while [block] runs. */
    fun down(block: () -> Unit) {
        server.stop(0)
        // The restart reuses the old port because base was built from it once and is never
        // rebuilt.
        try { block() } finally { server = StandInServer.start(server.address.port) }
    }

    /** Runs the main looper until [done], as the app's threads post back to it. */
    fun await(done: () -> Boolean) {
        // After ten seconds, check throws IllegalStateException with "timed out".
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }
}
