package hk.com.elridex.spmobile.sptraderprohd.util;

import android.content.Context;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Network probes: the connect time to a host and this device's own address.
 */
public class NetworkUtil {

    private static final int CONNECT_TIMEOUT_MS = 5000;

    /**
     * Opens a TCP connection to the URL's host and port (the protocol's default port when the URL
     * has none) and times it. The result's connectTime stays null when the connection fails.
     */
    public static PingResult pingHost(URL url, Context context) {
        PingResult result = new PingResult();
        int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        Socket socket = new Socket();
        try {
            long start = System.nanoTime();
            socket.connect(new InetSocketAddress(url.getHost(), port), CONNECT_TIMEOUT_MS);
            result.connectTime = (int) ((System.nanoTime() - start) / 1000000L);
        } catch (IOException e) {
            result.connectTime = null;
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or null if there is none.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
        }
        return null;
    }
}
