/*
 * Keeps one socket.io connection to the chat server and turns its events into calls on a listener,
 * which is the Context first passed to get. Callers set a user seq and token, or a device id, and
 * then call reconnect. The first call builds the socket, sends those credentials as handshake
 * headers and wires up the event handlers. When the server pushes a new-message or ACK notice, the
 * class asks for unreached items since the stored timestamps and hands the replies to the
 * listener. The connection status lives in a static field that the handlers update and
 * getSocketStatus reads.
 */
package kr.co.j2n.sdk.network;

import android.content.Context;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.engineio.client.Transport;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import kr.co.j2n.sdk.model.Message;
import kr.co.j2n.sdk.utils.API;
import kr.co.j2n.sdk.utils.Log;
import kr.co.j2n.sdk.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocketSingleton {
    /**
     * Values of connect_status; AUTHENTICATION_FAIL is kept through the disconnect that follows
     * it.
     */
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static final int AUTHENTICATION_FAIL = 3;
    private static SocketSingleton instance = null;
    /**
     * Static, so it outlives release, and a later instance starts from the last value.
     */
    private static int connect_status = DISCONNECTED;
    private String message_lastimestamp;
    private String message_ack_lasttimestamp;
    /**
     * 0 sends id and pass headers and 1 sends a device header; it is reset on each
     * getChatServerSocket call.
     */
    private int auth_type;
    private String user_seq, user_token, device_id;
    public SocketListener callback;
    private Socket socket;

    /**
     * Creates the instance lazily. The context must implement SocketListener, or the cast in the
     * constructor throws ClassCastException. Later calls ignore their context and keep the first
     * listener.
     */
    public static SocketSingleton get(Context context) {
        if (instance == null) {
            instance = new SocketSingleton(context);
        }
        return instance;
    }

    /**
     * An existing socket is cycled with its handlers in place, and the header hook reads the
     * credential fields at request time, so values set since the last build reach the next
     * handshake. Without a socket a full build runs, and that build returns null when no
     * credentials are set.
     */
    public void reconnect() {
        if (socket != null) {
            socket.disconnect();
            socket.connect();
        } else {
            socket = getChatServerSocket();
        }
    }

    /**
     * Disconnects and drops the instance only when a socket exists; otherwise the instance and its
     * listener stay.
     */
    public static void release() {
        if (instance != null && instance.getSocket() != null) {
            instance.getSocket().disconnect();
            instance = null;
        }
    }

    public Socket getSocket() {
        return socket;
    }

    private SocketSingleton(Context context) {
        callback = (SocketListener) context;

    }


    public void setSocketStatus(int status) {
        connect_status = status;
    }

    public int getSocketStatus() {
        return connect_status;
    }

    public void setUserSeq(String seq) {
        user_seq = seq;
    }

    public void setUserToken(String token) {
        user_token = token;
    }

    public void setDeviceId(String device_id) {
        this.device_id = device_id;
    }

    private Socket getChatServerSocket() {
        Socket socket = null;
        auth_type = 0;
        // Example: seq "12", token "" and device "d1" give auth_type 1 and a device header; with
        // the device id empty as well, nothing is built and null is returned.
        if (Utils.isNull(user_seq).equals("") || Utils.isNull(user_token).equals("")) {
            if(Utils.isNull(device_id).equals("")) {
                Log.e("아이디와 비밀번호가 비어있음...");
                return socket;
            }
            else auth_type = 1;
        }
        try {
            IO.Options opt = new IO.Options();
            // Transports are limited to websocket, and with forceNew off, IO may reuse a socket
            // from an earlier build for the same URL.
            opt.forceNew = false;
            opt.transports = new String[]{"websocket"};
            opt.upgrade = true;
            connect_status = CONNECTING;
            this.socket = IO.socket(API.SOCKET_BASE, opt);

            // Dropping the manager's listeners stops the "transport" handler from being registered
            // more than once across builds.
            this.socket.io().off();
            this.socket.off(); // IO hands back the host's socket, still holding a released singleton's listeners
            this.socket.io().on("transport", new Emitter.Listener()
            {
                @Override
                public void call(final Object... args)
                {
                    // Each new transport gets a header hook, so the credentials go with every
                    // handshake request, including those after a reconnect.
                    Transport transport = (Transport) args[0];
                    transport.on(Transport.EVENT_REQUEST_HEADERS, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            TreeMap<String, List<String>> headers = (TreeMap<String, List<String>>) args[0];
                            Log.e("auth_type : "+auth_type);
                            // auth_type is read when the headers are built, so it reflects the
                            // latest getChatServerSocket run.
                            if(auth_type == 0) {
                                headers.put("id", Arrays.asList(""+user_seq));
                                headers.put("pass", Arrays.asList(""+user_token));
                            }
                            else {
                                headers.put("device", Arrays.asList(""+device_id));
                            }

                        }
                    });

                }
            });

            this.socket
                    .on("authentication success", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            connect_status = CONNECTED;
                        }
                    })
                    .on("authentication fail", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            // Setting the status before disconnecting lets the EVENT_DISCONNECT
                            // handler see AUTHENTICATION_FAIL and leave it in place.
                            connect_status = AUTHENTICATION_FAIL;
                            SocketSingleton.this.socket.disconnect();
                        }
                    })
                    .on("message", new Emitter.Listener() {
                        @Override
                        public void call(Object... arg) {
                            try{
                                JSONArray obj = (JSONArray) arg[0];
                                // The payload has the shape of Message.create output, a type code
                                // followed by an object; types other than MESSAGE and ACK are
                                // ignored.
                                int msg_type = obj.getInt(0);

                                switch(msg_type) {
                                    case Message.type.MESSAGE : // 메시지
                                        // A new-message notice carries no content; the messages
                                        // are requested with the stored timestamp and arrive
                                        // through "get unreached messages".
                                        getAllMessages();
                                        break;

                                    case Message.type.ACK : // ACK
                                        JSONObject msg_obj = obj.getJSONObject(1);
                                        // The "to" value of the ACK names the room whose unreached
                                        // acks are requested.
                                        getAllAckMessages(msg_obj.getString("to"));
                                        break;
                                }
                            }
                            catch(Exception e) {
                                Log.e(e.toString());
                            }
                        }
                    })
                    .on("get unreached messages", new Emitter.Listener() {
                        @Override
                        public void call(Object... arg) {
                            try {
                                JSONArray arr = (JSONArray) arg[0];
                                // The reply array is passed whole to the listener and tagged as
                                // type MESSAGE.
                                sendNotification(arr, Message.type.MESSAGE);
                            } catch(Exception e) {
                                Log.e(e.toString());
                            }
                        }
                    })
                    .on("get unreached ack messages", new Emitter.Listener() {
                        @Override
                        public void call(Object... arg) {
                            JSONObject msg_obj = (JSONObject) arg[0];
                            if(msg_obj != null) {
                                callback.ackMessageMake(msg_obj);
                            }
                        }
                    })
                    .on(Socket.EVENT_ERROR, new Emitter.Listener() {
                        @Override
                        public void call(Object... arg) {
                            // An error resets the status to DISCONNECTED, even after an
                            // authentication failure.
                            connect_status = DISCONNECTED;
                        }
                    })
                    .on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                        @Override
                        public void call(Object... arg) {
                            // The guard keeps the failure status, so callers can tell a rejected
                            // login from a dropped link.
                            if(connect_status != AUTHENTICATION_FAIL) connect_status = DISCONNECTED;
                        }
                    })
                    .on("send message result", new Emitter.Listener() {
                        @Override
                        public void call(Object... arg) {
                            JSONObject obj = (JSONObject) arg[0];
                            callback.sendMessageResult(obj);
                        }
                    })
                    .on("send ack message result", new Emitter.Listener() {
                        @Override
                        public void call(Object... arg) {
                            try {
                                JSONObject obj = (JSONObject) arg[0];
                                // Any exception thrown by the listener here is swallowed.
                                callback.sendMessageAckResult(obj);
                            } catch(Exception e) {

                            }
                        }
                    });
            this.socket.connect();
            // The local variable carries the result back to reconnect, which stores it in the
            // field; if anything above throws, null is returned instead.
            socket = this.socket;
        } catch (Exception e) {
            Log.e(e.toString());
        }
        return socket;
    }

    public void sendNotification(JSONArray msg, int type) {
        callback.makeNotification(msg, type);
    }

    /**
     * Kept as given and sent as text; before any value is set, ""+null sends the string "null".
     */
    public void setMessageTimestamp(String timestamp) {
        message_lastimestamp = timestamp;
    }

    public void setMessageAckTimestamp(String timestamp) {
        message_ack_lasttimestamp = timestamp;
    }
    /**
     * Needs a built socket, because getSocket returns null until reconnect has created one.
     */
    public void sendMessage(JSONArray msg) {
        getSocket().emit("message", msg);
    }
    public void sendAckMessage(JSONArray msg) {
        getSocket().emit("send ack message", msg);
    }
    public void getAllMessages() {
        try {
            JSONObject sobj = new JSONObject();
            // The timestamp is not advanced here; setMessageTimestamp is the only way it changes.
            sobj.put("timestamp",""+ message_lastimestamp);

            getSocket().emit("get unreached messages", sobj);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Sends the room and the last ack timestamp; a JSON error drops the request silently.
     */
    public void getAllAckMessages(String room_type) {
        try {
            JSONObject sobj = new JSONObject();
            sobj.put("to",""+ room_type);
            sobj.put("timestamp",""+ message_ack_lasttimestamp);
            getSocket().emit("get unreached ack messages", sobj);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Implemented by the Context given to get; each method is called from one of the socket event
     * handlers above.
     */
    public interface SocketListener {
        public void makeNotification(JSONArray msg, int type);

        public void ackMessageMake(JSONObject obj);

        public void sendMessageResult(JSONObject msg);

        public void sendMessageAckResult(JSONObject obj);
    }

    /**
     * The status is set first, so the disconnect event that follows finds DISCONNECTED; nothing
     * happens when no socket was built.
     */
    public void disconnect() {
        if(socket != null) {
            setSocketStatus(DISCONNECTED);
            socket.disconnect();
        }
    }
}
