// Stand-in for the V2Ray core (a Go library, not served): it checks the config and reports its state,
// but carries no traffic; a delay measurement opens a TCP connection to the first outbound server.
package libv2ray;

public interface CoreCallback {
    void onStatus(boolean running, String message);
}
