package stubs.server;

/**
 * Starts the stand-in shop and chat servers once per JVM, on free ports of this machine (or on
 * -Dshop.port / -Dchat.port), and points the app's host settings (shop.host, chat.host) at them.
 */
public final class StandIns {
    public static ShopServer shop;
    public static ChatServer chat;

    private StandIns() {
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
}
