package stubs.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts the stand-in shop and chat servers once per JVM, on free ports of this machine (or on
 * -Dshop.port / -Dchat.port), and points the app's host settings (shop.host, chat.host) at them.
 * Run alone (main), the shop answers a chat room with a typed line: room, a tab, the text.
 */
public final class StandIns {
    public static ShopServer shop;
    public static ChatServer chat;

    private StandIns() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("shop " + System.getProperty("shop.host") + ", chat " + System.getProperty("chat.host"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.split("\t", 2);
            if (parts.length == 2) {
                chat.shopReply(parts[0], parts[1]);
            }
        }
    }

    public static synchronized void start() throws Exception {
        if (shop != null) {
            return;
        }
        shop = new ShopServer(Integer.getInteger("shop.port", 0));
        shop.start();
        chat = new ChatServer(Integer.getInteger("chat.port", 0), shop::checkSession);
        chat.start();
        System.setProperty("shop.host", "http://127.0.0.1:" + shop.port());
        System.setProperty("chat.host", "http://127.0.0.1:" + chat.port());
    }

    /** After chat.stop(): a stopped netty-socketio server can't start again, so a new one takes its port. */
    public static synchronized void restartChat() {
        chat = new ChatServer(chat.port(), shop::checkSession);
        chat.start();
    }
}
