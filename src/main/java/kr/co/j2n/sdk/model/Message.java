/*
 * Holds the integer codes for socket message types, chat kinds and content kinds, and builds the
 * JSON array payloads sent over the chat socket.
 */
package kr.co.j2n.sdk.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Message {


    /**
     * create writes one of these codes as the first array element, and the socket's "message"
     * handler reads it back with getInt(0).
     */
    public static class type {  // 메시지 타입
        public static final int MESSAGE = 0;
        public static final int SYSTEM = 1;
        public static final int HEARTBEAT = 2;
        public static final int CONNECT = 3;
        public static final int DISCONNECT = 4;
        public static final int AUTHENTICATION = 5;
        public static final int ACK = 6;
    }

    public static class ctype {
        public static final int PRIVATE = 0;
        public static final int GROUP = 1;
    }

    public static class mtype {
        public static final int TEXT = 0;
        public static final int IMG = 1;
        public static final int EMOTICON = 2;
    }

    /**
     * Example: create(type.ACK, a map with to=room1) gives ["6",{"to":"room1"}], and a null map
     * gives just ["6"]. The type and every key and value are stored as strings. A failed put is
     * swallowed, and the array built so far is returned.
     */
    public static JSONArray create( int type, HashMap<String, String> objs) {
        JSONArray arr = new JSONArray();
        arr.put(""+type);

        try{
            if(objs != null) {
                JSONObject obj = new JSONObject();
                for (Map.Entry<String, String> entry : objs.entrySet()) {
                    obj.put(""+entry.getKey(), "" + entry.getValue());
                }
                arr.put(obj);
            }
        }
        catch (Exception e)
        {}
        return arr;
    }
}
