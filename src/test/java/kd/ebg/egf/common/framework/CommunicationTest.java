/*
 * Integration tests for the bank communication layer, run against real loopback servers: an HTTP
 * server that stands in for the bank and echoes each request, an HTTPS variant, raw sockets for
 * TCP, for a length-prefixed SSL proxy and for hang-ups, and a front proxy that writes uploads
 * into a temporary folder. Connection settings reach the code through EBContext's parameter
 * lookup, which is bound to the parameters map, so a test picks its target by putting a port there
 * before the call. setUp resets charset and proxy type and starts a new bank, and tearDown stops
 * it.
 */
package kd.ebg.egf.common.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import frontproxy.FrontProxyServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import kd.ebg.egf.common.TestData;
import kd.ebg.egf.common.codeless.PackerUtil.FroxyImpl;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.bank.impl.SendAndReceiveImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.LoggerConnection;
import kd.ebg.egf.common.framework.communication.SSLConnection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommunicationTest {

    /**
     * Built once per class from a keystore that serves as both key store and trust store, so
     * servers using it are trusted by clients using it.
     */
    private static SSLContext tls;
    /**
     * JUnit creates a new instance for each test, so the ports one test puts here do not carry
     * into the next.
     */
    private final Map<String, String> parameters = new HashMap<>();
    /**
     * Request bodies in the order they arrive; a thread-safe list because the server's handler
     * thread adds to it while the test thread reads.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer bank;

    @BeforeAll
    static void trustTestData() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The same generated keystore supplies both key and trust material, so its self-signed
        // localhost certificate is trusted.
        keys.load(new FileInputStream(TestData.keystore("PKCS12")), TestData.PASSWORD.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, TestData.PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Makes this context the JVM-wide default, so clients built on the default context trust
        // the test servers; it stays set for the rest of the run.
        SSLContext.setDefault(tls);
    }

    @BeforeEach
    void setUp() throws Exception {
        EBContext context = EBContext.getContext();
        // The map is looked up at each read, so entries put after this line, including those put
        // inside tests, still take effect.
        context.setParameter(parameters::get);
        context.setCharsetName("UTF-8");
        // Clears any proxy type that a previous test set, e.g. "SSL".
        context.setProxyType(null);
        // Port 0 picks a free loopback port, which is read back below as exchangePort.
        bank = startBank(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
        parameters.put("ip", "localhost");
        parameters.put("timeout", "5000");
        parameters.put("exchangePort", String.valueOf(bank.getAddress().getPort()));
    }

    @AfterEach
    void tearDown() {
        bank.stop(0);
        // Reset again because sslProxyExchange sets the proxy type on the context.
        EBContext.getContext().setProxyType(null);
    }

    /**
     * The bank answers "answer:" and the request body, with the status code the body names
     * ("status=500...") or 200.
     */
    private <T extends HttpServer> T startBank(T server) {
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(body);
            byte[] answer = ("answer:" + body).getBytes(StandardCharsets.UTF_8);
            // Any body that starts with status=500 gets HTTP 500 but still the same echo body,
            // which bankExchange relies on.
            exchange.sendResponseHeaders(body.startsWith("status=500") ? 500 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    void uploadThroughTheFrontProxy() throws Exception {
        Path folder = Files.createTempDirectory("front");
        // The front proxy is created with port 0 and its actual port is read back;
        // try-with-resources stops it even when an assertion fails.
        try (FrontProxyServer frontProxy = new FrontProxyServer(0, folder)) {
            parameters.put("frontProxy_port", String.valueOf(frontProxy.getPort()));
            // GBK is set so that the assertions below check that the Chinese text arrives intact
            // and that the context charset is left as it was.
            EBContext.getContext().setCharsetName("GBK");
            String name = new FroxyImpl().uploadFile("1", "bill.txt", "票据 content", "upload");
            assertEquals("bill.txt", name);
            assertEquals("票据 content", Files.readString(folder.resolve(name)));
            assertEquals("GBK", EBContext.getContext().getCharsetName());
        }
    }

    @Test
    void uploadReplyWithAFailureStatusIsRefused() {
        FroxyImpl froxy = new FroxyImpl();
        // Template for a simulated upload reply: rspcode and rspMsg in the head, then a status
        // code and message, and the file name in fileContent.
        String head = "<simulator><head><rspcode>%s</rspcode><rspMsg>%s</rspMsg></head><body><rspPara>"
                + "<status><code>%s</code><msg>%s</msg></status><fileContent>a.txt</fileContent></rspPara></body></simulator>";
        // A head code other than BIZ_SUCCESS is refused even when the status is SUCCESS, and the
        // message must contain the code and the text joined by a full-width comma.
        EBServiceException headFailure = assertThrows(EBServiceException.class,
                () -> froxy.parseUplaodFileXML(String.format(head, "BIZ_ERROR", "busy", "SUCCESS", "")));
        assertTrue(headFailure.getMessage().contains("BIZ_ERROR，busy"), headFailure.getMessage());
        // With a good head, a status other than SUCCESS is refused in the same way.
        EBServiceException statusFailure = assertThrows(EBServiceException.class,
                () -> froxy.parseUplaodFileXML(String.format(head, "BIZ_SUCCESS", "", "FAIL", "no space")));
        assertTrue(statusFailure.getMessage().contains("FAIL，no space"), statusFailure.getMessage());
        // Only when both head and status pass is the fileContent value returned.
        assertEquals("a.txt", froxy.parseUplaodFileXML(String.format(head, "BIZ_SUCCESS", "", "SUCCESS", "")));
    }

    @Test
    void md5() throws Exception {
        // Lower-case hex MD5 of "abc"; empty input gives null instead of a digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FroxyImpl.getMD5("abc", "UTF-8"));
        assertNull(FroxyImpl.getMD5("", "UTF-8"));
    }

    @Test
    void bankExchange() {
        assertEquals("answer:hello", SendAndReceiveImpl.getInstance().process("hello", false));
        // An HTTP 500 reply is returned just like a 200 one, so the status code does not make
        // process throw.
        assertEquals("answer:status=500", SendAndReceiveImpl.getInstance().process("status=500", false));
    }

    @Test
    void exchangeFailures() throws Exception {
        // Binding a server socket and then closing it leaves a port that nothing listens on, so
        // the connect is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            parameters.put("exchangePort", String.valueOf(closed.getLocalPort()));
        }
        EBServiceException refused = assertThrows(EBServiceException.class,
                () -> SendAndReceiveImpl.getInstance().process("hello", false));
        assertTrue(refused.getMessage().startsWith("create connection error."), refused.getMessage());
        EBServiceException payRefused = assertThrows(EBServiceException.class,
                () -> SendAndReceiveImpl.getInstance().process("hello", true));
        // With the second argument true, the same refusal carries the PAY_FAIL error code.
        assertEquals(EBExceiptionUtil.PAY_FAIL, payRefused.getErrorCode());

        // This server accepts a connection, reads the request and closes without replying, so the
        // request is sent but no answer ever comes.
        try (ServerSocket hangUp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            parameters.put("exchangePort", String.valueOf(hangUp.getLocalPort()));
            Thread server = new Thread(() -> {
                // Keeps accepting so that both the exchange and the upload below meet the same
                // hang-up; when the try closes the server socket, accept throws and the thread
                // returns.
                while (true) {
                    try (Socket socket = hangUp.accept()) {
                        socket.getInputStream().read(new byte[1024]);
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            server.start();
            // Cleared first so that the assertion below proves this call recorded the error.
            EBContext.getContext().setThrowableAfterSend(null);
            // For a payment whose request was sent, a lost reply gives null rather than an
            // exception, and the error is kept on the context.
            assertNull(SendAndReceiveImpl.getInstance().process("hello", true));
            assertNotNull(EBContext.getContext().getThrowableAfterSend());

            // Points the front proxy port at the same hang-up server, so the upload gets no reply.
            parameters.put("frontProxy_port", String.valueOf(hangUp.getLocalPort()));
            EBServiceException lost = assertThrows(EBServiceException.class, () -> new FroxyImpl().uploadFile("1", "a.txt", "x", "upload"));
            // The IOException sits two levels down the cause chain, under the service exception's
            // own cause.
            assertInstanceOf(IOException.class, lost.getCause().getCause(), "the network error, not a parse error of an empty reply");
        }
    }

    @Test
    void requestForms() {
        // Each anonymous subclass overrides only the form switches; everything else, including the
        // bank port, still comes from the parameters.
        new SendAndReceiveImpl() {
            @Override
            public boolean isForm() {
                return true;
            }
        }.process("a b&c=中", false);
        EBContext.getContext().setCharsetName("GBK");
        new SendAndReceiveImpl() {
            @Override
            public boolean isForm() {
                return true;
            }

            @Override
            public String getFormKey() {
                return "msg";
            }
        }.process("中", false);
        new SendAndReceiveImpl() {
            @Override
            public boolean isFormFile() {
                return true;
            }

            @Override
            public String fileName() {
                return "req.xml";
            }
        }.process("<a/>", false);
        // The default field name is key, and the value is percent-encoded in UTF-8 with spaces as
        // +, so 中 becomes its three UTF-8 bytes.
        assertEquals("key=a+b%26c%3D%E4%B8%AD", received.get(0));
        // After the context switches to GBK the same character is encoded as two bytes, and
        // getFormKey renames the field to msg.
        assertEquals("msg=%D6%D0", received.get(1));
        // The file form sends a multipart body with a fixed boundary, the field name key, the
        // fileName override as filename, and an XML content type.
        assertEquals("--*****formboundary\r\nContent-Disposition: form-data; name=\"key\"; filename=\"req.xml\"\r\n"
                + "Content-Type: application/xml\r\n\r\n<a/>\r\n--*****formboundary--\r\n", received.get(2));
    }

    @Test
    void httpsExchange() throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Uses the class's TLS context, whose certificate is for localhost and so matches the ip
        // parameter.
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        startBank(server);
        try {
            parameters.put("exchangePort", String.valueOf(server.getAddress().getPort()));
            // Setting https to true is the only change that moves the same call onto TLS.
            parameters.put("https", "true");
            assertEquals("answer:secure", SendAndReceiveImpl.getInstance().process("secure", false));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void sslProxyExchange() throws Exception {
        // An SSL server socket from the shared context acts as a proxy that frames each message as
        // an 8-digit ASCII length followed by the body.
        try (ServerSocket proxy = tls.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = proxy.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    byte[] length = new byte[8];
                    in.readFully(length);
                    // The body length comes from the 8-character decimal prefix, e.g. "00000006"
                    // for the six UTF-8 bytes of 付款.
                    byte[] body = new byte[Integer.parseInt(new String(length, StandardCharsets.US_ASCII))];
                    in.readFully(body);
                    byte[] answer = ("proxied:" + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    // The answer is framed the same way, with its length zero-padded to eight
                    // digits.
                    socket.getOutputStream().write(String.format("%08d", answer.length).getBytes(StandardCharsets.US_ASCII));
                    socket.getOutputStream().write(answer);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).start();
            parameters.put("exchangePort", String.valueOf(proxy.getLocalPort()));
            // With proxy type SSL, the factory must return an SSLConnection for the exchange port.
            EBContext.getContext().setProxyType("SSL");
            assertInstanceOf(SSLConnection.class, ConnectionFactory.getInstanceAutoInit().createExchangeConnection());
            // The reply is decoded with the UTF-8 charset set in setUp.
            assertEquals("proxied:付款", SendAndReceiveImpl.getInstance().process("付款", false));
        }
    }

    @Test
    void factoryConnectionsReachTheirPortsAndLogTheRequest() throws Exception {
        String port = String.valueOf(bank.getAddress().getPort());
        // All four named ports point at the echo bank, so every factory connection can be checked
        // against one server.
        for (String name : List.of("signPort", "filePort", "validatePort", "frontProxyExt_port")) {
            parameters.put(name, port);
        }
        AbstractImpl impl = new AbstractImpl();
        ConnectionFactory cf = impl.getConnectionFactory();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Redirects stderr to capture what LoggerConnection writes; restoring it in finally lets
        // later tests print normally.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            assertEquals("answer:sign", exchange(impl, impl.getSignConnection(cf), "sign"));
            assertEquals("answer:file", exchange(impl, impl.getFileConnection(cf), "file"));
            assertEquals("answer:validate", exchange(impl, impl.getValidateConnection(cf), "validate"));
            assertEquals("answer:ext", exchange(impl, impl.getFrontProxyExtConnection(cf), "ext"));
            // Appointed connections take host, port and timeout as arguments instead of reading
            // them from the parameters.
            assertEquals("answer:appoint", exchange(impl, impl.getAppointHttpConnection(cf, "localhost", port, "5000"), "appoint"));
            LoggerConnection.writeLogger("response", "title:", "body-text");
        } finally {
            System.setErr(err);
        }
        // The captured log must tag the appointed request with [request][privacy] followed by its
        // payload.
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("[request][privacy] appoint"), log.toString(StandardCharsets.UTF_8));
        // writeLogger joins title and body with nothing in between.
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("title:body-text"));

        // A TCP server that reads one chunk of up to 64 bytes and answers with it prefixed by
        // tcp:, covering the raw socket connection.
        try (ServerSocket tcp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = tcp.accept()) {
                    byte[] buffer = new byte[64];
                    int n = socket.getInputStream().read(buffer);
                    socket.getOutputStream().write(("tcp:" + new String(buffer, 0, n, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).start();
            IConnection connection = impl.getAppointTcpConnection(cf, "localhost", String.valueOf(tcp.getLocalPort()), "5000");
            assertEquals("tcp:ping", exchange(impl, connection, "ping"));
        }
    }

    /**
     * Drives a connection in this order: open, write the request, then read the reply, with
     * streams closed in reverse order. Every factory connection must come wrapped in a
     * LoggerConnection.
     */
    private static String exchange(AbstractImpl impl, IConnection connection, String request) throws Exception {
        assertInstanceOf(LoggerConnection.class, connection);
        impl.openConnection(connection);
        try (OutputStream os = impl.getOutputStream(connection)) {
            impl.send(os, request);
            // Sending marks the context type as request, the label that appears in the log lines
            // checked above.
            assertEquals("request", EBContext.getContext().getType());
            try (InputStream is = impl.getInputStream(connection)) {
                return impl.recv(is);
            }
        }
    }
}
