// Stand-in for the V2Ray core (a Go library, not served): it checks the config and reports its state,
// but carries no traffic; a delay measurement opens a TCP connection to the first outbound server.
package libv2ray;

import java.net.InetSocketAddress;
import java.net.Socket;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CoreController {
    private final CoreCallback callback;
    private JSONObject config;
    private volatile boolean running;

    public CoreController(CoreCallback callback) {
        this.callback = callback;
    }

    /**
     * The only checks are that the config parses and has a nonempty outbounds array. Nothing else
     * in it is read here.
     */
    public synchronized void startLoop(String configJson) throws Exception {
        JSONObject parsed = new JSONObject(configJson);
        JSONArray outbounds = parsed.optJSONArray("outbounds");
        if (outbounds == null || outbounds.length() == 0) {
            throw new IllegalArgumentException("config has no outbounds");
        }
        config = parsed;
        running = true;
        callback.onStatus(true, "started");
    }

    public synchronized void stopLoop() {
        if (running) {
            running = false;
            callback.onStatus(false, "stopped");
        }
    }

    public boolean isRunning() {
        return running;
    }

    public long measureDelay() {
        JSONObject current = config;
        if (!running || current == null) {
            return -1;
        }
        try {
            JSONObject settings = current.getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings");
            JSONArray servers = settings.has("vnext") ? settings.getJSONArray("vnext") : settings.getJSONArray("servers");
            JSONObject server = servers.getJSONObject(0);
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(server.getString("address"), server.getInt("port")), 3000);
            }
            return Math.max(1, (System.nanoTime() - start) / 1_000_000);
        } catch (Exception e) {
            return -1;
        }
    }
}
