/*
 * Plays the library's caller: starts the front-proxy stand-in on this machine, sets up the
 * gateway context, uploads the file named on the command line through FroxyImpl and prints the
 * name the front proxy stored it under.
 */
package example;

import frontproxy.FrontProxyServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import kd.ebg.egf.common.codeless.PackerUtil.FroxyImpl;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.Sequence;

public class UploadExample {

    public static void main(String[] args) throws Exception {
        Path file = Path.of(args[0]);
        Path folder = Files.createTempDirectory("front-proxy");
        try (FrontProxyServer frontProxy = new FrontProxyServer(0, folder)) {
            Map<String, String> bankParameters = Map.of("ip", "localhost",
                    "frontProxy_port", String.valueOf(frontProxy.getPort()), "timeout", "10000");
            EBContext context = EBContext.getContext();
            context.setParameter(bankParameters::get);
            context.setCharsetName("GBK");

            String name = new FroxyImpl().uploadFile(Sequence.gen18Sequence(), file.getFileName().toString(),
                    Files.readString(file), "uploadFile");
            System.out.println("uploaded as " + name + ", stored at " + folder.resolve(name));
        }
    }
}
