/*
 * Supplies the socket base address from the chat.host system property, else a default.
 */
package kr.co.j2n.sdk.utils;

public class API {
    public static final String SOCKET_BASE = System.getProperty("chat.host", "http://chat.example");
}
