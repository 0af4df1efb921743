/*
 * Holds one shared WebSocket client for the process, connects it to the diagnostics layer, and
 * fans its events out to any number of registered listeners. Every client callback reaches one
 * private delegate. The delegate first runs any diagnostics side effect for that event, such as
 * handling a remote request, reporting an ack or flushing pending work, and then loops over the
 * listeners. Property initializers and init blocks run top to bottom on first access to the
 * object. Logging out always disconnects the client.
 */
package com.baidu.dumate.conversation.data.remote

import com.baidu.dumate.diagnostics.DiagnosticIdentity
import com.baidu.dumate.diagnostics.Diagnostics
import com.baidu.dumate.login.LoginManager
import com.baidu.tzeditor.base.utils.AppLogger
import app.message.EventMessage
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * WebSocket manager — singleton.
 * Business modules register listeners here to receive the shared client's events.
 */
object WwsManager {
    private const val TAG = "WwsManager"

    private val client = WwsClient()
    /**
     * Copy-on-write list, so a listener may add or remove itself during dispatch without breaking
     * the loop, because each loop walks a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<WwsClient.Listener>()

    init {
        // Diagnostics accepts only identities that the client reports as active, and sends its
        // responses back through the same client; both answers are whatever Boolean the client
        // returns.
        Diagnostics.setFilter(object : Diagnostics.Filter {
            override fun accepts(identity: DiagnosticIdentity): Boolean =
                client.isActiveIdentity(identity)

            override fun sendResponse(json: String, identity: DiagnosticIdentity): Boolean =
                client.sendRemoteResponse(json, identity)
        })
    }

    // 通过统一接口访问 WWS 客户端实例。
    val wwsClient: WwsClient
        @JvmName("wwsClient") get() = client

    fun getWwsClient(): WwsClient = client

    /**
     * This is the only listener attached to the client. Each callback forwards to the registered
     * listeners inside a try/catch, so a listener exception is logged rather than thrown back into
     * the client.
     */
    private val delegate = object : WwsClient.Listener {
        override fun onRemoteRequest(envelope: String, identity: DiagnosticIdentity) {
            Diagnostics.handleRemoteRequest(envelope, identity)
        }
        override fun onRemoteResponse(event: WwsClient.WssRemoteResponse) {
            try {
                for (l in listeners) l.onRemoteResponse(event)
            } catch (e: Exception) {
                AppLogger.error(TAG, "listener dispatch error: ${e.message}")
            }
        }
        override fun onDeviceConnected(event: WwsClient.WssDeviceEvent) {
            // Device connect and disconnect events are also posted through EventMessage, each with
            // its own code, before the listeners run.
            EventMessage.postPayload(event, 1197)
            try {
                for (l in listeners) l.onDeviceConnected(event)
            } catch (e: Exception) {
                AppLogger.error(TAG, "listener dispatch error: ${e.message}")
            }
        }
        override fun onDeviceDisconnected(event: WwsClient.WssDeviceEvent) {
            EventMessage.postPayload(event, 1198)
            try {
                for (l in listeners) l.onDeviceDisconnected(event)
            } catch (e: Exception) {
                AppLogger.error(TAG, "listener dispatch error: ${e.message}")
            }
        }
        override fun onDeviceList(devices: List<WwsClient.WssDevice>) {
            try {
                for (l in listeners) l.onDeviceList(devices)
            } catch (e: Exception) {
                AppLogger.error(TAG, "listener dispatch error: ${e.message}")
            }
        }
        override fun onMessage(envelope: JSONObject) {
            try {
                for (l in listeners) l.onMessage(envelope)
            } catch (e: Exception) {
                AppLogger.error(TAG, "listener dispatch error: ${e.message}")
            }
        }
        override fun onConnected() {
            try {
                for (l in listeners) l.onConnected()
            } catch (e: Exception) {
                AppLogger.error(TAG, "listener dispatch error: ${e.message}")
            }
        }
        override fun onClosed2(code: Int, reason: String?) {
            try {
                for (l in listeners) l.onClosed2(code, reason)
            } catch (e: Exception) {
                AppLogger.error(TAG, "listener dispatch error: ${e.message}")
            }
        }
        override fun onDeviceRegistered(payload: JSONObject) {
            // Pending diagnostics output is flushed once the device is registered, and again when
            // a replay ends, before listeners see either event.
            Diagnostics.flushPending()
            try {
                for (l in listeners) l.onDeviceRegistered(payload)
            } catch (e: Exception) {
                AppLogger.error(TAG, "listener dispatch error: ${e.message}")
            }
        }
        override fun onAckReceived(messageId: String, requestId: String) {
            // Diagnostics gets only the message id of an ack; the request id goes just to
            // listeners.
            Diagnostics.onAck(messageId)
            try {
                for (l in listeners) l.onAckReceived(messageId, requestId)
            } catch (e: Exception) {
                AppLogger.error(TAG, "listener dispatch error: ${e.message}")
            }
        }
        override fun onReplayBegin() {
            try {
                for (l in listeners) l.onReplayBegin()
            } catch (e: Exception) {
                AppLogger.error(TAG, "listener dispatch error: ${e.message}")
            }
        }
        override fun onReplayEnd() {
            Diagnostics.flushPending()
            try {
                for (l in listeners) l.onReplayEnd()
            } catch (e: Exception) {
                AppLogger.error(TAG, "listener dispatch error: ${e.message}")
            }
        }
    }

    init {
        // Must stay after the delegate declaration, because initializers run in textual order and
        // the delegate would still be null if this block came earlier.
        client.listener = delegate
        // The socket ends with the session, so the next sign-in connects and registers under its own identity.
        LoginManager.addLogoutListener { disconnect() }
    }

    fun addListener(l: WwsClient.Listener) {
        // Registering the same instance twice has no effect, so a listener receives each event at
        // most once.
        listeners.addIfAbsent(l)
    }

    fun removeListener(l: WwsClient.Listener) {
        listeners.remove(l)
    }

    fun connect() {
        // Skips the call while the client reports itself connected; reconnectNow below has no such
        // check.
        if (client.isConnected) return
        AppLogger.info(TAG, "connect triggered")
        client.connect()
    }

    fun disconnect() {
        client.disconnect()
    }

    fun isConnected(): Boolean = client.isConnected

    fun reconnectNow() {
        AppLogger.info(TAG, "reconnectNow triggered")
        client.reconnectNow()
    }
}
