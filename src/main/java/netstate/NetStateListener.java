package netstate;

/**
 * Told by DCNetStateReceiver when connectivity changes; the type is NetUtils' network type name
 * ("wifi", "4g", ...).
 */
public interface NetStateListener {
    void onNetConnected(String netType);

    void onNetDisconnected();
}
