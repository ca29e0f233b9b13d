/*
 * Keeps one TLS XMPP session for the stored user: the constructor loads preferences and builds the
 * connection, connectToServer opens it, and the connected then authenticated callbacks log in,
 * subscribe to EventBus and attach the chat listener. A failed connect or login, or an error that
 * closes the link, goes to scheduleReconnect, which retries every 10 seconds through a Handler.
 * Each incoming chat or normal message with a body is stored, then posted as an event to visible
 * screens or shown as a notification, fetching the sender from the server when it is not stored
 * locally. Sends that fail because the link is down or interrupted wait in two parallel lists and
 * go out in order after the next authentication.
 */
package com.rallenix.local.services;

import android.content.Context;
import android.os.Handler;
import android.support.v7.MessageReceivedEvent;
import android.support.v7.SendMessageEvent;
import android.support.v7.NotificationHelper;

import com.rallenix.local.activities.ChatActivity;
import com.rallenix.local.helpers.AppUtils;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.MyApplication;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Opponent;
import com.rallenix.local.objects.Person;
import com.rallenix.local.ssl.SslTrustHelper;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Owns one XMPP connection and handles its lifecycle callbacks, chat creation and incoming
 * messages. Outgoing sends queue up while offline. It is kept outside android.*, whose classes
 * EventBus 2.4 never searches for onEvent methods.
 */
public class ChatConnection implements ConnectionListener, ChatManagerListener, ChatMessageListener {
    /**
     * Set by the callbacks to 0 when closed, 1 when connected or reconnected but not logged in,
     * and 2 once authenticated; static, so all instances write one value.
     */
    public static int connectionState;
    /**
     * Static and replaced by every constructor; its id keys stored messages and opponents, and its
     * flags decide notifications.
     */
    private static Person currentUser;
    private AbstractXMPPConnection connection;
    private Context context;
    /**
     * Fields filled by processMessage and read by storeAndNotify, handleNewMessage and
     * showNotification; each new message overwrites them.
     */
    private String lastMessageBody;
    private String lastSenderName;
    /**
     * Same index in both lists is one send; entries are only added and removed in pairs under this
     * object's lock.
     */
    private ArrayList<String> pendingRecipients = new ArrayList();
    private ArrayList<String> pendingMessages = new ArrayList();
    private boolean listenerRegistered;
    /**
     * Counts scheduled retries from 1; authenticated() and the tenth failure reset it.
     */
    private int reconnectAttempt = 1;
    /**
     * Made at construction, so it posts to the constructing thread's Looper until disconnect()
     * drops it.
     */
    private Handler reconnectHandler = new Handler();
    /**
     * True while a retry is posted, so at most one is waiting at a time.
     */
    private boolean reconnectPending;
    private boolean senderIsMatch;
    /**
     * Failure counts per job type; only index 1, the opponent lookup, is used here.
     */
    private int[] retryCounts = new int[2];

    // Runs the delayed reconnect scheduled by scheduleReconnect().
    private Runnable reconnectRunnable = new Runnable() {
        // reconnectPending is rechecked so that a retry cancelled by disconnect() does nothing if
        // it still fires.
        @Override
        public void run() {
            DebugLog.log("ZAQ-ChatConnection", "After 10 seconds running connectToServer(); Attempt: " + ChatConnection.this.reconnectAttempt);
            if (ChatConnection.this.reconnectPending) {
                ChatConnection.this.reconnectPending = false;
                ChatConnection.this.connectToServer();
            }
        }
    };

    /**
     * Does not connect; the caller must call connectToServer() afterwards.
     */
    public ChatConnection(Context context) {
        this.context = context;
        // Notification settings come first and credentials are loaded into the same object, so
        // currentUser holds both.
        currentUser = PreferencesStore.loadNotificationSettings(this.context);
        PreferencesStore.loadCredentials(this.context, currentUser);
        configureConnection();
    }

    private void configureConnection() {
        Person person = new Person();
        // Login name is the stored id plus the fixed domain, and the stored key is the password.
        PreferencesStore.loadCredentials(this.context, person);
        String password = person.getKey();
        String userNumber = person.getId();

        XMPPTCPConnectionConfiguration.Builder configuration = XMPPTCPConnectionConfiguration.builder();
        // With SecurityMode.required Smack refuses to go on without TLS.
        configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        configuration.setUsernameAndPassword(userNumber + "@xmpp.example", password);
        try {
            // If the service name fails to parse, host, port, debugger and presence settings below
            // it in this block are not applied either.
            configuration.setServiceName(JidCreate.from("1@xmpp.example").asDomainBareJid());
            configuration.setHost("xmpp.example");
            configuration.setPort(5222);
            configuration.setDebuggerEnabled(false);
            configuration.setSendPresence(true);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            SslTrustHelper sslTrustHelper = new SslTrustHelper(this.context);
            // The TLS context gets no key managers, only SslTrustHelper's trust managers.
            sslContext.init(null, SslTrustHelper.getTrustManagers(this.context), new SecureRandom());
            configuration.setCustomSSLContext(sslContext);
            configuration.setHostnameVerifier(sslTrustHelper.wrapHostnameVerifier(new StrictHostnameVerifier()));
        } catch (NoSuchAlgorithmException | KeyManagementException e2) {
            // Rethrown unchecked, so a TLS setup failure makes the constructor throw.
            throw new IllegalStateException(e2);
        }

        this.connection = new XMPPTCPConnection(configuration.build());
        // Requests such as login give up after 10 seconds without a reply.
        this.connection.setPacketReplyTimeout(10000L);
        // Registered before any connect, so connected() runs and starts the login.
        this.connection.addConnectionListener(this);
    }

    public void connectToServer() {
        DebugLog.log("ZAQ-ChatConnection", "connectToServer() ::: Trying to establish connection");
        try {
            // Only connects; the login follows from the connected() callback. Already connected or
            // authenticated makes this a no-op.
            if (!this.connection.isConnected() && !this.connection.isAuthenticated()) {
                this.connection.connect();
            }
        } catch (SmackException | IOException | XMPPException | InterruptedException e) {
            DebugLog.log("ZAQ-ChatConnection", "Connection to server failed");
            scheduleReconnect();
            e.printStackTrace();
        }
    }

    // After 10 attempts the counter is reset and no further retry is scheduled.
    private void scheduleReconnect() {
        if (!this.connection.isConnected() && !this.connection.isAuthenticated() && !this.reconnectPending) {
            // Trace: starting at 1, failures seen at 1 through 9 each post a retry and raise the
            // counter, giving nine retries after the first attempt; the failure at 10 resets it to
            // 1 and posts nothing, so a later call starts a new series.
            if (this.reconnectAttempt == 10) {
                this.reconnectAttempt = 1;
            } else {
                this.reconnectPending = true;
                this.reconnectAttempt++;
                if (this.reconnectHandler == null) {
                    // new Handler() binds to the calling thread's Looper. The first one is made with
                    // the connection, on ChatService's looper thread, because connectionClosedOnError
                    // calls this from Smack's reader thread, which has no Looper.
                    this.reconnectHandler = new Handler();
                }
                // Retry runs reconnectRunnable 10 seconds later on the Handler's thread.
                this.reconnectHandler.postDelayed(this.reconnectRunnable, 10000L);
            }
        }
    }

    /**
     * Undoes what a session set up: leaves EventBus if registered, cancels any posted retry and
     * closes the connection. Once the Handler is dropped, a later scheduleReconnect makes a new
     * one on whichever thread calls it.
     */
    public void disconnect() {
        DebugLog.log("ZAQ-ChatConnection", "disconnect called");
        if (this.listenerRegistered) {
            this.listenerRegistered = false;
            EventBus.getDefault().unregister(this);
        }
        this.reconnectPending = false;
        this.connection.disconnect();
        if (this.reconnectHandler != null) {
            this.reconnectHandler.removeCallbacks(this.reconnectRunnable);
            this.reconnectHandler = null;
        }
    }

    /**
     * Socket state only; a connected but not yet logged-in session also returns true.
     */
    public boolean isConnected() {
        return this.connection.isConnected();
    }

    @Override
    public void connected(XMPPConnection connection) {
        DebugLog.log("ZAQ-ChatConnection", "connected");
        connectionState = 1;
        try {
            // Uses the name and password from the built configuration.
            this.connection.login();
        } catch (XMPPException | SmackException | IOException e) {
            e.printStackTrace();
            DebugLog.log("ZAQ-ChatConnection", "mConnection.login() failed:  - " + e.toString());
            // Closed (state 0) so that a retry, or the next start of the service, connects again.
            this.connection.disconnect();
            scheduleReconnect();
        } catch (InterruptedException e2) {
            // An interrupted login is only printed: the connection stays open and no retry is
            // scheduled.
            e2.printStackTrace();
        }
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        DebugLog.log("ZAQ-ChatConnection", "authenticated");
        // The flag makes registration with EventBus happen once per authenticated session, matching the
        // single unregister in disconnect().
        if (!this.listenerRegistered) {
            this.listenerRegistered = true;
            try {
                // Subscribes onEventBackgroundThread, so SendMessageEvents reach this object only
                // while logged in.
                EventBus.getDefault().register(this);
            } catch (Throwable e) {
                DebugLog.log("ZAQ-ChatConnection", "Error. Because I am trying to register when no subscribers.");
            }
        }
        connectionState = 2;
        // Attaches the chat listener, then sends any queued messages now that the session is live.
        registerChatListener();
        this.reconnectAttempt = 1;
    }

    @Override
    public void connectionClosed() {
        DebugLog.log("ZAQ-ChatConnection", "connectionClosed");
        // A normal close sets the state but schedules no retry, unlike connectionClosedOnError.
        connectionState = 0;
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        DebugLog.log("ZAQ-ChatConnection", "connectionClosedOnError:  :(  - " + e.toString());
        connectionState = 0;
        scheduleReconnect();
    }

    @Override
    public void reconnectionSuccessful() {
        DebugLog.log("ZAQ-ChatConnection", "reconnectionSuccessful");
        connectionState = 1;
    }

    @Override
    public void reconnectingIn(int seconds) {
        DebugLog.log("ZAQ-ChatConnection", "reconnectingIn");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        DebugLog.log("ZAQ-ChatConnection", "reconnectionFailed");
        connectionState = 0;
    }

    private void registerChatListener() {
        ChatManager.getInstanceFor(this.connection).addChatListener(this);
        // The size check is needed because flushPendingMessages reads index 0 without checking.
        if (this.pendingRecipients.size() > 0) {
            flushPendingMessages();
        }
    }

    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        // Every chat, opened here or by a peer, routes its messages to processMessage.
        chat.addMessageListener(this);
    }

    @Override
    public void processMessage(Chat chat, Message message) {
        // Only chat and normal messages that have a body are handled; anything else is dropped.
        if ((message.getType().equals(Message.Type.chat) || message.getType().equals(Message.Type.normal)) && message.getBody() != null) {
            // Sender name is the part of the address before the @, the same id sendMessage puts
            // before the domain.
            this.lastSenderName = message.getFrom().getLocalpartOrNull().toString();
            this.lastMessageBody = message.getBody();
            DebugLog.log("ZAQ-ChatConnection", "Got message from " + this.lastSenderName + "  Message: " + this.lastMessageBody);
            DebugLog.log("ZAQ-ChatConnection", "Helper.getCurrentDateTime(ctx) " + AppUtils.getCurrentUtcTimestamp(this.context));
            storeAndNotify();
        }
    }

    private void storeAndNotify() {
        // Every handled message is saved under the current user with a UTC timestamp before any
        // notify decision.
        PreferencesStore.appendMessage(this.context, currentUser, this.lastSenderName, this.lastMessageBody, AppUtils.getCurrentUtcTimestamp(this.context));
        // While the view fragment is visible, storing is all that happens.
        if (!MyApplication.isViewFragmentVisible()) {
            handleNewMessage();
        }
    }

    private void handleNewMessage() {
        // The sender counts as a match when it appears in the opponents stored for the current
        // user.
        this.senderIsMatch = AppUtils.hasMatchedOpponent(PreferencesStore.loadOpponents(this.context, currentUser.getId()), this.lastSenderName);
        if (MyApplication.isChatActivityVisible() || MyApplication.isMatchFragmentVisible() || MyApplication.isViewFragmentVisible()) {
            // Delivers the message in-app as a MessageReceivedEvent instead of a system notification.
            ChatActivity.senderIsMatch = this.senderIsMatch;
            EventBus.getDefault().post(new MessageReceivedEvent(this.lastMessageBody, this.lastSenderName));
        } else if (currentUser.isNotifyMsgAll() || (this.senderIsMatch && currentUser.isNotifyMessage())) {
            DebugLog.log("ZAQ-ChatConnection", "Notify about new message");
            showNotification();
        } else {
            DebugLog.log("ZAQ-ChatConnection", "Do not notify about new message");
        }
    }

    private void showNotification() {
        DebugLog.log("ZAQ-ChatConnection", "notify User About New Msg Or Gift");
        // Looks up the stored opponent first; the server is asked only when none is found.
        Opponent opponent = PreferencesStore.findOpponent(this.context, currentUser.getId(), this.lastSenderName);
        if (opponent != null) {
            // Only the construction is used; the object is not kept.
            new NotificationHelper(this.context, opponent, this.lastMessageBody, this.senderIsMatch);
        } else {
            notifyWithOpponentLookup(this.lastSenderName, this.lastMessageBody, this.senderIsMatch);
        }
    }

    // Takes this message's sender, body and state, since a later message overwrites the fields
    // before the lookup answers.
    private void notifyWithOpponentLookup(final String senderName, final String messageBody, final boolean isMatch) {
        DebugLog.log("ZAQ-ChatConnection", "Send notification!");
        ServerApi.PersonListener listener = new ServerApi.PersonListener() {
            @Override
            public void onLoaded(Opponent opponent) {
                // The fetched opponent carries no id: the sender's is set for the chat it opens.
                opponent.setId(senderName);
                new NotificationHelper(ChatConnection.this.context, opponent, messageBody, isMatch);
            }

            @Override
            public void onError() {
                // canRetry(1) lets the first two errors retry and the third stop and reset, so one
                // series asks the server at most three times; the count is shared by all lookups.
                if (ChatConnection.this.canRetry(1)) {
                    ChatConnection.this.notifyWithOpponentLookup(senderName, messageBody, isMatch);
                } else {
                    ChatConnection.this.retryCounts[1] = 0;
                }
            }
        };
        // Returns at once; onLoaded or onError runs when the server answers.
        new ServerApi(this.context, listener, currentUser, senderName).getPerson();
    }

    /**
     * Raises the count first, then allows a retry while it is below 3: true after 1 and 2, false
     * at 3.
     */
    private boolean canRetry(int jobType) {
        this.retryCounts[jobType] = this.retryCounts[jobType] + 1;
        return this.retryCounts[jobType] < 3;
    }

    /**
     * EventBus 2 calls methods named onEventBackgroundThread off the main thread, so the network
     * send does not block the UI.
     */
    public void onEventBackgroundThread(SendMessageEvent event) {
        sendMessage(event.message, event.to);
    }

    private void sendMessage(String message, String to) {
        DebugLog.log("ZAQ-ChatConnection", "Try send to: " + to + " Message: " + message);
        try {
            // Recipient id plus the fixed domain forms the full address.
            Jid entityJid = JidCreate.from(to + "@xmpp.example");
            // Each send opens a new Chat, and createChat fires chatCreated, so replies in it reach
            // processMessage.
            ChatManager.getInstanceFor(this.connection).createChat(entityJid.asEntityJidOrThrow()).sendMessage(message);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            DebugLog.log("ZAQ-ChatConnection", "Failed sending: " + to + " Message: " + message);
            // Queued and sent after the next authentication.
            queueMessage(message, to);
        } catch (InterruptedException e2) {
            DebugLog.log("ZAQ-ChatConnection", "Failed sending2: " + to + " Message: " + message);
            e2.printStackTrace();
            queueMessage(message, to);
        } catch (XmppStringprepException e3) {
            // A recipient that is no address never sends, so it is not queued ahead of the rest.
            DebugLog.log("ZAQ-ChatConnection", "Failed sending2: " + to + " Message: " + message);
            e3.printStackTrace();
        }
    }

    /**
     * Synchronized with the flush so a send failing on an EventBus thread cannot interleave and
     * break the pairing of the two lists.
     */
    private synchronized void queueMessage(String message, String to) {
        DebugLog.log("ZAQ-ChatConnection", "Message suspended: " + to + " Message: " + message);
        this.pendingMessages.add(message);
        this.pendingRecipients.add(to);
    }

    /**
     * Sends the head, removes it on success and recurses; it stops at the first failure and leaves
     * that entry and the ones after it in order. With [a, b, c] and b failing, a is removed and b,
     * c remain.
     */
    private synchronized void flushPendingMessages() {
        if (trySendMessage(this.pendingMessages.get(0), this.pendingRecipients.get(0))) {
            this.pendingMessages.remove(0);
            this.pendingRecipients.remove(0);
            if (this.pendingRecipients.size() > 0) {
                flushPendingMessages();
            }
        }
    }

    /**
     * Same send as sendMessage, but it reports failure instead of queueing, so a failed flush
     * never appends duplicates.
     */
    private boolean trySendMessage(String message, String to) {
        DebugLog.log("ZAQ-ChatConnection", "Try send to: " + to + " Message: " + message);
        try {
            Jid entityJid = JidCreate.from(to + "@xmpp.example");
            ChatManager.getInstanceFor(this.connection).createChat(entityJid.asEntityJidOrThrow()).sendMessage(message);
            return true;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            DebugLog.log("ZAQ-ChatConnection", "Failed sending: " + to + " Message: " + message);
            return false;
        } catch (InterruptedException | XmppStringprepException e2) {
            e2.printStackTrace();
            DebugLog.log("ZAQ-ChatConnection", "Failed sending2: " + to + " Message: " + message);
            return false;
        }
    }
}
