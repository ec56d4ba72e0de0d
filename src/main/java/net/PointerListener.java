package net;

import app.ui.ServerReply;

/** Receives the replies posted on ReplyDispatcher (results of the sign-in SDKs). */
public interface PointerListener {
    void onEvent(ServerReply reply);
}
