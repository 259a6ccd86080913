package ps.itqan.androidphpdisny;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

/**
 * Test host part: compiles stubs/server/ServerStandIn.java, starts it on loopback with the seed
 * data plus the given extra data lines, and reads its ports.
 */
public class StandIn {
    private final Object server;
    public final int syncPort, directPort, httpPort;

    public StandIn(int sync, int direct, int http, String... extraLines) throws Exception {
        Path dir = Files.createTempDirectory("standin");
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(),
                "stubs/server/ServerStandIn.java");
        if (rc != 0) throw new IllegalStateException("stand-in does not compile");
        Path data = dir.resolve("data.tsv");
        String seed = new String(Files.readAllBytes(new File("stubs/server/data.tsv").toPath()), StandardCharsets.UTF_8);
        Files.write(data, (seed + "\n" + String.join("\n", extraLines) + "\n").getBytes(StandardCharsets.UTF_8));
        ClassLoader cl = new URLClassLoader(new URL[]{dir.toUri().toURL()}, ClassLoader.getSystemClassLoader());
        Class<?> c = cl.loadClass("ServerStandIn");
        server = c.getConstructor(String.class).newInstance(data.toString());
        c.getMethod("start", int.class, int.class, int.class).invoke(server, sync, direct, http);
        syncPort = c.getDeclaredField("syncPort").getInt(server);
        directPort = c.getDeclaredField("directPort").getInt(server);
        httpPort = c.getDeclaredField("httpPort").getInt(server);
    }

    /** The raw export parts of this kind that the stand-in has kept (e.g. "numbers"). */
    @SuppressWarnings("unchecked")
    public String held(String kind) throws Exception {
        java.lang.reflect.Field f = server.getClass().getDeclaredField("received");
        f.setAccessible(true);
        synchronized (server) {
            return String.valueOf(((java.util.Map<String, ?>) f.get(server)).get(kind));
        }
    }

    /** Also serves the hosts fixed in code (vendor.example http, sms-gateway.example https) on these ports. */
    public StandIn hosts(int vendor, int gateway) throws Exception {
        server.getClass().getMethod("startHosts", int.class, int.class).invoke(server, vendor, gateway);
        return this;
    }

    public void stop() throws Exception {
        server.getClass().getMethod("stop").invoke(server);
    }
}
