// Stand-in chat server: Apache Vysper embedded for xmpp.example on port 5222 (STARTTLS with the
// stub certificate, in-memory accounts: user id / k), logging the chat messages it routes, plus
// Smack clients that let tests talk as any user, and dropping a user's connections.
package stubserver;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoService;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.vysper.mina.MinaBackedSessionContext;
import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.mina.codec.StanzaBuilderFactory;
import org.apache.vysper.mina.codec.StanzaWriterProtocolEncoder;
import org.apache.vysper.xml.decoder.XMPPDecoder;
import org.apache.vysper.xml.fragment.XMLSemanticError;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.StanzaRelay;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.protocol.QueuedStanzaProcessor;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.MessageStanza;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

final class Chat {

    static final String DOMAIN = "xmpp.example";
    private final XMPPServer server = new XMPPServer(DOMAIN);
    private final AccountManagement accounts;
    private final SSLContext tls;  // server and test clients
    final List<Map<String, String>> routed = new ArrayList<>();  // {from, to, body}
    private final Map<String, XMPPTCPConnection> clients = new ConcurrentHashMap<>();

    Chat(File keyStore, SSLContext tls) throws Exception {
        this.tls = tls;
        TCPEndpoint endpoint = new TCPEndpoint();
        endpoint.setPort(5222);
        server.addEndpoint(endpoint);
        MemoryStorageProviderRegistry registry = new MemoryStorageProviderRegistry();
        // Accounts exist only in this in-memory registry, so each new Chat starts with no users
        // and forgets them on stop; a user can log in only after account has set it up, unlike a
        // server with persistent storage.
        accounts = (AccountManagement) registry.retrieve(AccountManagement.class);
        server.setStorageProviderRegistry(registry);
        server.setTLSCertificateInfo(keyStore, StubServer.PASSWORD);
        server.start();
        // Vysper hands each stanza to a pool of threads, so one session's stanzas are handled out of
        // order (a stream restart racing the next stanza, messages overtaking each other): one
        // thread handles them all, in order. Its codec also shares one static UTF-8 encoder and
        // decoder (CharsetUtil) among all threads: it encodes and decodes one stanza at a time.
        Field executor = QueuedStanzaProcessor.class.getDeclaredField("executor");
        executor.setAccessible(true);
        executor.set(server.getServerRuntimeContext().getStanzaProcessor(), Executors.newSingleThreadExecutor());
        Field acceptor = TCPEndpoint.class.getDeclaredField("acceptor");
        acceptor.setAccessible(true);
        ((IoService) acceptor.get(endpoint)).getFilterChain().replace("xmppCodec", new ProtocolCodecFilter(new ProtocolCodecFactory() {
            @Override
            public ProtocolEncoder getEncoder(IoSession session) {
                return new StanzaWriterProtocolEncoder() {
                    @Override
                    public void encode(IoSession s, Object message, ProtocolEncoderOutput out) throws Exception {
                        synchronized (Chat.class) {
                            super.encode(s, message, out);
                        }
                    }
                };
            }

            @Override
            public ProtocolDecoder getDecoder(IoSession session) {
                return new XMPPDecoder(new StanzaBuilderFactory()) {
                    @Override
                    protected boolean doDecode(IoSession s, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
                        synchronized (Chat.class) {
                            return super.doDecode(s, in, out);
                        }
                    }
                };
            }
        }));
        ((DefaultServerRuntimeContext) server.getServerRuntimeContext()).setTlsContextFactory(() -> tls);  // the JDK's TLS
        // Every stanza for a local user passes the broker's internal relay: log the messages there.
        StanzaRelayBroker broker = (StanzaRelayBroker) server.getServerRuntimeContext().getStanzaRelay();
        Field f = StanzaRelayBroker.class.getDeclaredField("internalRelay");
        f.setAccessible(true);
        StanzaRelay inner = (StanzaRelay) f.get(broker);
        broker.setInternalRelay((to, stanza, failure) -> {
            String body = null;
            try {
                if (MessageStanza.isOfType(stanza)) body = new MessageStanza(stanza).getBody(null);
            } catch (XMLSemanticError e) {
                // several bodies: not a chat message of the app's
            }
            if (body != null) {
                Entity from = stanza.getFrom();
                synchronized (routed) {
                    Map<String, String> m = new LinkedHashMap<>();
                    m.put("from", from == null ? "" : from.getNode());
                    m.put("to", to.getNode());
                    m.put("body", body);
                    routed.add(m);
                }
            }
            inner.relay(to, stanza, failure);
        });
    }

    void account(String id, String password) {
        try {
            Entity user = EntityImpl.parse(id + "@" + DOMAIN);
            if (accounts.verifyAccountExists(user)) accounts.changePassword(user, password);
            else accounts.addUser(user, password);
        } catch (Exception e) {
            throw new IllegalStateException("chat account " + id, e);
        }
    }

    List<Map<String, String>> routedTo(String id) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (routed) {
            for (Map<String, String> m : routed) if (m.get("to").equals(id)) out.add(m);
        }
        return out;
    }

    void drop(String id) {
        for (SessionContext s : server.getServerRuntimeContext().getResourceRegistry().getSessions(EntityImpl.parseUnchecked(id + "@" + DOMAIN)))
            ((MinaBackedSessionContext) s).close();
    }

    // Sends a chat message as user `from` (logged in with its k) to `to`.
    void send(String from, String password, String to, String body) throws Exception {
        XMPPTCPConnection c = clients.get(from);
        if (c == null || !c.isAuthenticated()) {
            if (c != null) c.instantShutdown();
            c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(from, password)
                    .setXmppDomain(DOMAIN)
                    .setHostAddress(InetAddress.getLoopbackAddress())
                    .setPort(5222)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setCustomSSLContext(tls)
                    .build());
            c.connect().login();
        }
        clients.put(from, c);
        Message m = new Message(JidCreate.entityBareFrom(to + "@" + DOMAIN), body);
        m.setType(Message.Type.chat);
        c.sendStanza(m);
    }

    void stop() {
        for (XMPPTCPConnection c : clients.values()) c.instantShutdown();
        clients.clear();
        server.stop();
    }
}
