/*
 * Stand-in for the bank front proxy's file upload, on this machine: a small HTTP server that takes
 * the upload message (simulator/body/reqPara with file and fileContent), stores the content under
 * the file's name in a folder and answers with a BIZ_SUCCESS head and a body whose status code is
 * SUCCESS and whose fileContent is the stored name. An empty file name gets the status code FAIL.
 */
package frontproxy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class FrontProxyServer implements AutoCloseable {

    private final HttpServer server;
    private final Path folder;

    /**
     * Listens on the loopback address; port 0 takes a free port.
     */
    public FrontProxyServer(int port, Path folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Element request = new SAXBuilder().build(exchange.getRequestBody()).getRootElement();
            Element reqPara = request.getChild("body").getChild("reqPara");
            String name = reqPara.getChildTextTrim("file");
            boolean ok = name != null && !name.isEmpty();
            if (ok) {
                name = Path.of(name).getFileName().toString();
                Files.writeString(folder.resolve(name), reqPara.getChildText("fileContent"), StandardCharsets.UTF_8);
            }
            Element head = new Element("head");
            head.addContent(new Element("sequence").setText(request.getChild("head").getChildText("sequence")));
            head.addContent(new Element("rspcode").setText("BIZ_SUCCESS"));
            head.addContent(new Element("rspMsg").setText("ok"));
            Element status = new Element("status");
            status.addContent(new Element("code").setText(ok ? "SUCCESS" : "FAIL"));
            status.addContent(new Element("msg").setText(ok ? "stored" : "file name is empty"));
            Element rspPara = new Element("rspPara").addContent(status);
            rspPara.addContent(new Element("fileContent").setText(ok ? name : ""));
            Element root = new Element("simulator").addContent(head).addContent(new Element("body").addContent(rspPara));
            byte[] answer = new XMLOutputter(Format.getCompactFormat()).outputString(new Document(root)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
        }
    }
}
