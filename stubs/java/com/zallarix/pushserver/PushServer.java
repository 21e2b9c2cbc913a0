// Stand-in for the push SDK's server, which can't be had here: a plain in-memory server on
// 127.0.0.1. HTTP: register a device, join and quit groups (JSON as the SDK's apidata classes read
// it) and publish a message; MQTT: a broker handed on to moquette (io.moquette:moquette-broker 0.17,
// telemetry off). A message is a MessagePack map with the SDK's PushMessage field names, published
// on the topic of a device id or of a group id. It prints each request it receives.
// Start (README): mvn -q compile exec:java@push-server   (ports: -Dexec.args="<http> <mqtt>")
// Publish: GET /publish?to=<device or group>&style=<1 common|2 custom>&title=&text=&date=&silent=&url=
package com.zallarix.pushserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.InterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PushServer {
    /**
     * Device name to its "dev-N" id; a request without deviceName registers under the null name,
     * which HashMap accepts.
     */
    private final Map<String, String> deviceIds = new HashMap<>();
    /**
     * Device id to its key from newKey, made once at first registration and never replaced.
     */
    private final Map<String, String> deviceKeys = new HashMap<>();
    /**
     * Device id to its groups in join order; its keys are the known devices, which join and quit
     * check.
     */
    private final Map<String, Set<String>> deviceGroups = new HashMap<>();
    /**
     * Group id to its key, made at the group's first join and kept after every member quits, so a
     * rejoin gets the same key.
     */
    private final Map<String, String> groupKeys = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private Server broker;

    /**
     * Optional arguments are the HTTP then the MQTT port (defaults 18090 and 18883); a non-numeric
     * one throws NumberFormatException before anything starts.
     */
    public static void main(String[] args) throws Exception {
        final PushServer server = new PushServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 18090,
                args.length > 1 ? Integer.parseInt(args[1]) : 18883);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("push server: API http://127.0.0.1:" + server.httpPort()
                + "  MQTT tcp://127.0.0.1:" + server.mqttPort() + "  (Ctrl-C stops it)");
        // The servers run on their own threads, so the main thread just waits until the shutdown
        // hook has stopped them.
        Thread.currentThread().join();
    }

    /** Port 0 takes a free port. */
    public void start(int httpPort, int mqttPort) throws IOException {
        // The broker listens only on loopback, takes clients without credentials and keeps nothing
        // on disk, so sessions end with the process.
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(mqttPort));
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker = new Server();
        // Only prints connects and subscriptions; session loop errors are dropped without output.
        List<InterceptHandler> log = Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "push-server-log";
            }

            @Override
            public void onConnect(InterceptConnectMessage message) {
                System.out.println("push server: MQTT connect " + message.getClientID());
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage message) {
                System.out.println("push server: MQTT " + message.getClientID() + " subscribes " + message.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        });
        // The broker starts before HTTP, so any /publish request finds a running broker.
        broker.startServer(new MemoryConfig(config), log);
        // Backlog 0 leaves the queue length to the system; with no executor set, requests are
        // handled one at a time on the server's own thread.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int httpPort() {
        // Reports the bound port, so a start with port 0 shows the one chosen; call only after
        // start, as http is null before.
        return http.getAddress().getPort();
    }

    public int mqttPort() {
        return broker.getPort();
    }

    /**
     * The null checks let stop run before start or after a start that failed partway.
     */
    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (broker != null) {
            broker.stopServer();
        }
    }

    /**
     * Any method reaches this handler; the printed "GET" is only a label.
     */
    private void handle(HttpExchange exchange) throws IOException {
        System.out.println("push server: GET " + exchange.getRequestURI());
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        // Pairs without '=' or with an empty name are dropped, only values are URL-decoded and a
        // repeated name keeps its last value: "to=dev-1&title=Hi%20there&x" gives to=dev-1 and
        // title="Hi there".
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Object answer;
        // Paths must match exactly, so "/publish/" gets the 404 below.
        switch (exchange.getRequestURI().getPath()) {
            case "/device/register":
                answer = register(query.get("deviceName"));
                break;
            case "/group/join":
                answer = join(query.get("deviceId"), query.get("groupId"));
                break;
            case "/group/quit":
                answer = quit(query.get("deviceId"), query.get("groupId"));
                break;
            case "/publish":
                // Style defaults to 1 and date to the current time in milliseconds; silent is
                // false unless "true" in any case; a non-numeric style or date throws before any
                // answer is written.
                answer = publish(query.get("to"), Integer.parseInt(query.getOrDefault("style", "1")),
                        query.get("title"), query.get("text"),
                        Long.parseLong(query.getOrDefault("date", String.valueOf(System.currentTimeMillis()))),
                        Boolean.parseBoolean(query.get("silent")), query.get("url"));
                break;
            default:
                // Length -1 sends no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        // Gson writes the LinkedHashMap in insertion order, so the JSON keys keep the order answer
        // was given.
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The same device name keeps its id; a new one gets the next "dev-N". */
    private synchronized Map<String, Object> register(String deviceName) {
        String id = deviceIds.get(deviceName);
        if (id == null) {
            id = "dev-" + (deviceIds.size() + 1);
            deviceIds.put(deviceName, id);
            deviceKeys.put(id, newKey());
            deviceGroups.put(id, new LinkedHashSet<String>());
        }
        List<Map<String, Object>> groups = new ArrayList<>();
        for (String group : deviceGroups.get(id)) {
            groups.add(answer("id", group, "encryptionKey", groupKeys.get(group)));
        }
        // "groups" is always present, as an empty list for a device with no groups.
        return answer("deviceId", id, "encryptionKey", deviceKeys.get(id), "groups", groups);
    }

    /**
     * Joining twice changes nothing: the set ignores the duplicate and the group keeps its key;
     * all members share that one key.
     */
    private synchronized Map<String, Object> join(String deviceId, String groupId) {
        if (!deviceGroups.containsKey(deviceId) || groupId == null) {
            return answer("success", false, "id", groupId, "error", "unknown device or no group");
        }
        deviceGroups.get(deviceId).add(groupId);
        if (!groupKeys.containsKey(groupId)) {
            groupKeys.put(groupId, newKey());
        }
        return answer("success", true, "id", groupId, "encryptionKey", groupKeys.get(groupId));
    }

    private synchronized Map<String, Object> quit(String deviceId, String groupId) {
        // remove gives false when the device is not a member, including for a null groupId, whose
        // answer then has no "id".
        if (!deviceGroups.containsKey(deviceId) || !deviceGroups.get(deviceId).remove(groupId)) {
            return answer("success", false, "id", groupId, "error", "not a member");
        }
        return answer("success", true, "id", groupId);
    }

    /**
     * Publishes a PushMessage on the topic of a device or a group: style 1 common (title, text, url
     * opened on a click), 2 custom (text).
     */
    public Map<String, Object> publish(String topic, int style, String title, String text, long date,
                                       boolean silent, String url) throws IOException {
        // Null fields are left out of the message, and the text goes under commonContentMessage
        // whatever the style.
        Map<String, Object> content = answer("notificationTitle", title, "notificationText", text,
                "silent", silent, "url", url);
        byte[] payload = pack(answer("style", style, "date", date, "commonContentMessage", content));
        // Neither the device nor the group is checked to exist; at QoS 1 and not retained, only
        // clients subscribed at this moment get the message, with "push-server" as the publishing
        // client id.
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false).payload(Unpooled.wrappedBuffer(payload)).build(), "push-server");
        System.out.println("push server: published style " + style + " to " + topic);
        return answer("success", true, "topic", topic, "style", style);
    }

    /** A GET to the running server, for the example's calls file: gives the answer's text. */
    public static String request(String url) throws IOException {
        // openStream throws IOException for an error status, so only a successful answer's body
        // comes back.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private String newKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        // BigInteger drops leading zero bytes and %032x pads them back, so every key is exactly 32
        // lowercase hex digits.
        return String.format("%032x", new java.math.BigInteger(1, key));
    }

    /** An ordered map of the non-null pairs key, value, ... */
    private static Map<String, Object> answer(Object... pairs) {
        // Pairs must have even length, or pairs[i + 1] throws; keys must be Strings.
        // answer("success", true, "id", null) gives {success=true}.
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                map.put((String) pairs[i], pairs[i + 1]);
            }
        }
        return map;
    }

    private static byte[] pack(Map<String, Object> map) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer packer = new MessagePack().createPacker(out);
        write(packer, map);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static void write(Packer packer, Object value) throws IOException {
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            // The size given here must equal the entries written, which holds because the map is
            // not changed while it is packed.
            packer.writeMapBegin(map.size());
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                packer.write(entry.getKey());
                write(packer, entry.getValue());
            }
            packer.writeMapEnd();
        } else if (value instanceof Integer) {
            packer.write((int) (Integer) value);
        } else if (value instanceof Long) {
            packer.write((long) (Long) value);
        } else if (value instanceof Boolean) {
            packer.write((boolean) (Boolean) value);
        } else {
            packer.write(String.valueOf(value));
        }
    }
}
