/*
 * Stand-in for the venue box, a device on the venue's network that registers guests for the venue Wi-Fi
 * (the UDP peer of network/communication/UdpServer). Its own codec, from the layout of the app's packet classes:
 * base64( plain XOR key ), key = NOT md5("netbox-wlan-product-encrypt" 0 ip[16] port[8]) with the sender's ip and port 20001;
 * frame = version, type, 2 reserved, body. Packet 0 gets packet 1 (its address, port and a random code); packet 2 gets
 * packet 3 (result 0 and a MAC when the random code is echoed and the record's fields are there, else result 1).
 */
package com.wm.stub;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;

public class VenueBox {
    static final String IP = "127.0.0.2";
    static final int PORT = 20001;
    static final Charset GBK = Charset.forName("gbk");
    /** Set by a test to make the box refuse every registration. */
    public static volatile boolean refuse;
    private static DatagramSocket socket;
    private static String randomCode;

    public static synchronized void start() {
        if (socket != null) return;
        try {
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(IP, PORT));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Thread t = new Thread(VenueBox::serve, "venue-box");
        t.setDaemon(true);
        t.start();
        System.out.println("venue box stand-in listening on udp " + IP + ":" + PORT);
    }

    private static void serve() {
        byte[] buf = new byte[2048];
        while (true) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                byte[] key = key(in.getAddress().getHostAddress());
                byte[] p = xor(Base64.getDecoder().decode(new String(in.getData(), 0, in.getLength(), GBK).trim()), key);
                byte[] reply = null;
                if (p.length >= 68 && p[1] == 0 && str(p, 4, 64).equals("netbox-wlan-product")) {
                    randomCode = Integer.toString(100000 + new Random().nextInt(900000));
                    reply = frame(1, field("U001", 16), field("测试场所", 64), field(IP, 16), field("" + PORT, 8), field(randomCode, 32));
                } else if (p.length >= 560 && p[1] == 2) {
                    boolean ok = !refuse && str(p, 4 + 524, 32).equals(randomCode) && !str(p, 4, 64).isEmpty()
                            && !str(p, 4 + 64, 32).isEmpty() && !str(p, 4 + 120, 32).isEmpty() && !str(p, 4 + 440, 16).isEmpty()
                            && !str(p, 4 + 456, 20).isEmpty();
                    reply = frame(3, new byte[] {(byte) (ok ? 0 : 1)}, field(ok ? str(p, 4 + 456, 20) : "", 17));
                }
                if (reply == null) continue;
                // one filler byte whose cipher is not '=', since the app strips every trailing '=' after decoding
                reply = Arrays.copyOf(reply, reply.length + 1);
                reply[reply.length - 1] = (byte) ((1 ^ key[(reply.length - 1) % 16]) != '=' ? 1 : 2);
                byte[] c = xor(reply, key);
                if (c.length % 3 != 0) {
                    int n = c.length;
                    c = Arrays.copyOf(c, n + 3 - n % 3);
                    Arrays.fill(c, n, c.length, (byte) '=');
                }
                byte[] out = Base64.getEncoder().encodeToString(c).getBytes(GBK);
                socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (Exception e) {
                if (socket.isClosed()) return;
                e.printStackTrace();
            }
        }
    }

    static byte[] key(String ip) throws Exception {
        byte[] km = new byte[27 + 1 + 16 + 8];
        byte[] product = "netbox-wlan-product-encrypt".getBytes(GBK);
        System.arraycopy(product, 0, km, 0, product.length);
        System.arraycopy(ip.getBytes(GBK), 0, km, 28, ip.length());
        System.arraycopy(("" + PORT).getBytes(GBK), 0, km, 44, 5);
        byte[] m = MessageDigest.getInstance("MD5").digest(km);
        for (int i = 0; i < m.length; i++) m[i] = (byte) ~m[i];
        return m;
    }

    static byte[] xor(byte[] b, byte[] key) {
        byte[] r = b.clone();
        for (int i = 0; i < r.length; i++) r[i] ^= key[i % 16];
        return r;
    }

    static byte[] frame(int type, byte[]... fields) {
        byte[] r = new byte[] {0, (byte) type, 0, 0};
        for (byte[] f : fields) {
            int n = r.length;
            r = Arrays.copyOf(r, n + f.length);
            System.arraycopy(f, 0, r, n, f.length);
        }
        return r;
    }

    static byte[] field(String s, int len) {
        byte[] t = s.getBytes(GBK);
        return Arrays.copyOf(t, len);
    }

    static String str(byte[] b, int off, int len) {
        int n = 0;
        while (n < len && off + n < b.length && b[off + n] != 0) n++;
        return new String(b, off, n, GBK);
    }
}
