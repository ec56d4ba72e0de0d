/*
 * Pairs an integer reply type with its JSON payload; two type constants exist.
 */
package app.ui;

import json.JsonObject;

public class ServerReply {
    public static int TYPE_FIRST =1;
    public static int TYPE_SECOND =2;
    public int type;
    public JsonObject data;
    public ServerReply(int t, JsonObject d) {
        type = t;
        data = d;
    }
}
