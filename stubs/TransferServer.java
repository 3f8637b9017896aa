// Stand-in for the game's transfer server, which can't be had: it answers each request from what
// the request carries. Start: java -cp target/classes TransferServer PORT GAME_ID CODE...
// and point the emulator's JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.Encoder;

public class TransferServer
{
    private final String gid;
    private final List<String> codes;
    private final Set<String> used;
    
    public TransferServer(final String gameId, final List<String> codes) {
        final Encoder encoder = new Encoder(("5" + gameId + "01").getBytes(), true);
        encoder.encode();
        this.gid = new String(encoder.data);
        this.codes = codes;
        this.used = new HashSet<String>();
    }
    
    public static void main(final String[] args) throws IOException {
        final TransferServer transfer = new TransferServer(args[1], Arrays.asList(args).subList(2, args.length));
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> transfer.handle(exchange));
        server.start();
        System.out.println("TransferServer on 127.0.0.1:" + args[0]);
    }
    
    private void handle(final HttpExchange exchange) throws IOException {
        String a = "", b = "", c = "";
        final String query = exchange.getRequestURI().getRawQuery();
        for (final String pair : (query == null ? "" : query).split("&")) {
            final String value = pair.substring(pair.indexOf('=') + 1);
            if (pair.startsWith("a=")) {
                a = value;
            }
            else if (pair.startsWith("b=")) {
                b = value;
            }
            else if (pair.startsWith("c=")) {
                c = value;
            }
        }
        final byte[] reply = (this.answer(a, b, c) + "\n").getBytes();
        exchange.sendResponseHeaders(200, reply.length);
        final OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }
    
    public synchronized String answer(final String a, final String b, final String c) {
        if (!this.gid.equals(c)) {
            return "-5";
        }
        String code = "";
        try {
            // b: the random number, the timestamp digits interleaved with the code (padded with 'F'),
            // the random number's length, then the check digit
            final String auth = decode(b);
            final int length = auth.charAt(auth.length() - 1) - '0';
            for (int i = length + 1; i < auth.length() - 1 && auth.charAt(i) != 'F'; i += 2) {
                code += auth.charAt(i);
            }
        }
        catch (Exception ex) {}
        if (!this.codes.contains(code)) {
            return "0";
        }
        if (!this.used.add(code)) {
            return "-4";
        }
        System.out.println("Transfer: " + decode(a) + " zeny, code " + code);
        return "1";
    }
    
    // undoes Encoder.encode: shifts every byte back through the alphabet and drops the check digit
    public static String decode(final String s) {
        final Encoder encoder = new Encoder(new byte[0], false);
        final String alphabet = new String(encoder.alphabet);
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length() - 1; ++i) {
            final int j = alphabet.indexOf(s.charAt(i));
            sb.append(j < 0 ? s.charAt(i) : alphabet.charAt(j - encoder.shifts[i % encoder.shifts.length]));
        }
        return sb.toString();
    }
}
