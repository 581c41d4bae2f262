/*
 * Stand-in for the shop's chat server: the Socket.IO server (Engine.IO 3, path /socket.io/, namespace "/")
 * that the app's SocketSingleton reaches at the "chat.host" setting. Follows ../shared/chat-protocol.md:
 * authenticates the upgrade's id/pass headers (through the shop stand-in's checkSession) or a device id,
 * stores each "message" for its room, answers "send message result" and "get unreached messages",
 * and lets the shop answer a room through shopReply, nudging the member's sockets with "message" [0].
 * Everything is kept in memory.
 */
package stubs.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import io.netty.handler.codec.http.HttpHeaders;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

public class ChatServer {
    private static final String MEMBER = "member";
    private static final String SHOP = "shop";

    private final int port;
    private final BiPredicate<String, String> checkSession;
    private final SocketIOServer server;
    // guarded by this
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final Map<String, Set<String>> roomsOfMember = new HashMap<>();
    private final Map<String, String> roomNames = new HashMap<>();
    private long lastTimestamp;

    public ChatServer(int port, BiPredicate<String, String> checkSession) {
        this.port = port != 0 ? port : freePort();
        this.checkSession = checkSession;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(this.port);
        config.getSocketConfig().setReuseAddress(true);
        // Every upgrade is let in; the connect listener decides, so that "authentication fail" can be sent.
        config.setAuthorizationListener(data -> true);
        server = new SocketIOServer(config);
        server.addConnectListener(this::onConnect);
        server.addEventListener("message", Object.class, (client, data, ack) -> onMessage(client, data));
        server.addEventListener("get unreached messages", Map.class, (client, data, ack) -> onUnreached(client, data));
        server.addEventListener("get unreached ack messages", Map.class, (client, data, ack) -> onUnreachedAck(client, data));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop();
    }

    public int port() {
        return port;
    }

    /** The shop answers a room: the reply is stored and the room's member sockets are nudged. */
    public void shopReply(String room, String text) {
        String icon = System.getProperty("shop.host", "http://api.shop.example") + "/get/image/shop/96/96";
        synchronized (this) {
            String name = roomNames.get(room);
            store(SHOP, room, name != null ? name : "쇼핑몰", text, "1", icon);
        }
        nudge(room, SHOP);
    }

    private void onConnect(SocketIOClient client) {
        HttpHeaders headers = client.getHandshakeData().getHttpHeaders();
        String id = headers.get("id"), pass = headers.get("pass"), device = headers.get("device");
        String member = null;
        if (!isEmpty(id) && !isEmpty(pass)) {
            if (checkSession.test(id, pass)) member = id;
        } else if (!isEmpty(device)) {
            member = "device:" + device;
        }
        if (member == null) {
            client.sendEvent("authentication fail");
            return; // the client disconnects itself
        }
        client.set(MEMBER, member);
        client.sendEvent("authentication success");
    }

    private void onMessage(SocketIOClient client, Object data) {
        String member = client.get(MEMBER);
        Map<?, ?> msg = data instanceof List && ((List<?>) data).size() > 1 && ((List<?>) data).get(1) instanceof Map
                ? (Map<?, ?>) ((List<?>) data).get(1) : null;
        if (msg == null) return;
        Map<String, Object> result = new LinkedHashMap<>();
        String room = str(msg.get("to"));
        boolean ok = member != null && !room.isEmpty();
        result.put("success", ok);
        result.put("idx", msg.get("idx"));
        if (ok) {
            synchronized (this) {
                String name = str(msg.get("name"));
                if (!name.isEmpty() && !name.equals("null")) roomNames.put(room, name);
                roomsOfMember.computeIfAbsent(member, k -> new HashSet<>()).add(room);
                String from = str(msg.get("from"));
                Map<String, Object> stored = store(from.isEmpty() ? member : from, room, roomNames.getOrDefault(room, name),
                        str(msg.get("msg")), str(msg.get("mtype")), "");
                result.put("timestamp", stored.get("timestamp"));
            }
        }
        client.sendEvent("send message result", result);
        if (ok) nudge(room, member);
    }

    private void onUnreached(SocketIOClient client, Map<?, ?> data) {
        String member = client.get(MEMBER);
        if (member == null) return;
        long since = number(data.get("timestamp"));
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Object> m : messages) {
                if (number(m.get("timestamp")) > since && !member.equals(m.get("from")) && isMemberOf(member, (String) m.get("to"))) {
                    list.add(m);
                }
            }
        }
        client.sendEvent("get unreached messages", list);
    }

    private void onUnreachedAck(SocketIOClient client, Map<?, ?> data) {
        if (client.get(MEMBER) == null) return;
        String room = str(data.get("to"));
        String last = "0";
        synchronized (this) {
            for (Map<String, Object> m : messages) {
                if (room.equals(m.get("to"))) last = (String) m.get("timestamp");
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("to", room);
        answer.put("timestamp", last);
        client.sendEvent("get unreached ack messages", answer);
    }

    private synchronized Map<String, Object> store(String from, String room, String name, String text, String mtype, String icon) {
        lastTimestamp = Math.max(lastTimestamp + 1, System.currentTimeMillis());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("from", from);
        m.put("to", room);
        m.put("ctype", "0");
        m.put("name", name);
        m.put("msg", text);
        m.put("mtype", mtype);
        m.put("timestamp", String.valueOf(lastTimestamp));
        m.put("profile", icon);
        m.put("icon", icon);
        messages.add(Collections.unmodifiableMap(m));
        return m;
    }

    /** Sends "message" [0] to every socket of the room's members but the sender. */
    private void nudge(String room, String sender) {
        for (SocketIOClient c : server.getAllClients()) {
            String member = c.get(MEMBER);
            if (member != null && !member.equals(sender) && isMemberOf(member, room)) {
                c.sendEvent("message", Collections.singletonList(0));
            }
        }
    }

    // A member belongs to the rooms it has sent into and to those named room_<GOODS_IDX>_<its seq>.
    private synchronized boolean isMemberOf(String member, String room) {
        Set<String> rooms = roomsOfMember.get(member);
        return (rooms != null && rooms.contains(room)) || (room != null && room.endsWith("_" + member));
    }

    private static int freePort() {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long number(Object value) {
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0; // the client sends "null" until it knows a timestamp
        }
    }

    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }
}
