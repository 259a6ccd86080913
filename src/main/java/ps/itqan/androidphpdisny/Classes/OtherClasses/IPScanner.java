/*
 * openIpPort gets the device's IPv4 address through localAddress and takes its first three parts
 * as the subnet. It hands one isOpen probe for each host number from 1 to 254 to a pool of 64
 * threads. Each probe tries a TCP connect with a 300 ms limit. The results are then read in
 * submission order, so hosts come out sorted by their last number.
 */
package ps.itqan.androidphpdisny.Classes.OtherClasses;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.systemFiles.SocketClass;

/**
 * Looks on the local /24 subnet for hosts that accept connections on the sync port
 * (SocketClass.NUMERO_PORT_SERVEUR). Returns the hosts found joined by AndVars.SEP, "" when none
 * answers, and "Err" on an emulator or when the device has no IPv4 address on a local network.
 */
public class IPScanner {

    /**
     * This limits each connect attempt, and, ten times over, each wait for a probe's result.
     */
    private static final int TIMEOUT_MS = 300;

    public static String openIpPort(Context ctx) {
        if (isEmulator())
            return "Err";
        String local = localAddress(ctx);
        if (local == null || local.equals("10.0.2.15"))
            return "Err";
        final String prefix = local.substring(0, local.lastIndexOf('.') + 1);
        final int port = SocketClass.NUMERO_PORT_SERVEUR;
        // The 254 probes over 64 threads run in about four waves, so a subnet where no host
        // answers takes around 1.2 s of connect timeouts.
        ExecutorService pool = Executors.newFixedThreadPool(64);
        List<Future<String>> probes = new ArrayList<>();
        for (int i = 1; i < 255; i++) {
            final String host = prefix + i;
            probes.add(pool.submit(() -> isOpen(host, port) ? host : null));
        }
        pool.shutdown();
        StringBuilder found = new StringBuilder();
        for (Future<String> probe : probes) {
            try {
                // A probe that fails, or gives no answer within 3 s of this call, counts as not
                // found.
                String host = probe.get(TIMEOUT_MS * 10L, TimeUnit.MILLISECONDS);
                if (host != null) {
                    if (found.length() > 0) found.append(AndVars.SEP);
                    found.append(host);
                }
            } catch (Exception ignored) {
            }
        }
        // This interrupts any probe still running once every result has been read or given up on.
        pool.shutdownNow();
        return found.toString();
    }

    private static boolean isOpen(String host, int port) {
        try (Socket s = new Socket()) {
            // A refusal, a timeout, an unreachable host or a bad address all end in false.
            s.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk_gphone");
    }

    /** The Wi-Fi IPv4 address, else the first site-local IPv4 address of any interface. */
    private static String localAddress(Context ctx) {
        try {
            WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int ip = wm == null || wm.getConnectionInfo() == null ? 0 : wm.getConnectionInfo().getIpAddress();
            if (ip != 0)
                return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        } catch (Exception ignored) {
        }
        // When there is no Wi-Fi address, only interfaces that are up and not loopback, and only
        // their site-local IPv4 addresses, count.
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) continue;
                for (InetAddress a : Collections.list(ni.getInetAddresses()))
                    if (a instanceof Inet4Address && a.isSiteLocalAddress())
                        return a.getHostAddress();
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
