/*
 * Drives the zeny transfer through keys, against a local server that records each query in request
 * and answers with reply. While held is set, the server holds its answer, so the test can act
 * while the request is pending. openTransfer runs before each test: it points the proxy at the
 * server, sets zeny to 1000 and opens the transfer from menu row 3, so each test starts in state
 * 0. send types three '*'-ended fields and waits for the state the reply leads to.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The transfer as the game loop drives it, against a server of the test's own that stands where the
// game's transfer server would; the MIDlet's request reaches it as its HTTP proxy.
public class ZenyTransferTest
{
    /**
     * -6 and -7 are the soft keys, -5 is FIRE, and 42 and 35 are the character codes of '*' and
     * '#'.
     */
    private static final int OK = -6, BACK = -7, FIRE = -5, STAR = 42, HASH = 35;
    private static HttpServer server;
    private static String reply;
    private static String request;
    /**
     * Volatile because the test thread writes it and the server thread reads it.
     */
    private static volatile boolean held;
    private static ZenyTransfer transfer;
    
    @BeforeClass
    public static void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            request = exchange.getRequestURI().getRawQuery();
            while (held) {
                Host.sleep(20L);
            }
            final byte[] body = reply.getBytes();
            exchange.sendResponseHeaders(200, body.length);
            final OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        Host.start();
        transfer = ZenyTransfer.getInstance();
    }
    
    @AfterClass
    public static void stop() {
        server.stop(0);
    }
    
    @Before
    public void openTransfer() {
        // The proxy setting sends the MIDlet's request to the local server whatever host the URL
        // names; it is set before each test because one test changes the port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        GameCanvas.zeny = 1000;
        GameCanvas.menuIndex = 3;
        Host.keys(OK);
        assertEquals(1, GameCanvas.menuMode);
        assertEquals(0, transfer.state);
    }
    
    // typed as on the phone's keys: digits, '*' and '#'
    private static void type(final String keys) {
        for (int i = 0; i < keys.length(); ++i) {
            // Each char is passed as its code, so '1' arrives as 49, as a digit key reports it.
            Host.keys(keys.charAt(i));
        }
    }
    
    private static void send(final String response, final int state) {
        reply = response;
        request = null;
        type("1234*1234*100*");
        // State 7 is reached as soon as the last '*' is handled, before any reply arrives.
        assertEquals(7, transfer.state);
        Host.waitFor(() -> transfer.state == state);
    }
    
    @Test
    public void transferDeductsAndSavesZeny() {
        // A reply of "1" leads to state 1 and takes the 100 zeny: 1000 becomes 900.
        send("1\n", 1);
        assertNotNull(request);
        // the game id "A" (no Game-ID without a JAR) and the amount 100, each shifted and with its check digit
        assertEquals(0, request.indexOf("a=8266&b="));
        // "&c=H7" is the last five characters, so it ends the query.
        assertEquals(request.length() - 5, request.indexOf("&c=H7"));
        assertEquals(900, GameCanvas.zeny);
        // OK returns to the menu with row 3 still selected; the new canvas reads 900, showing the
        // new total was saved.
        Host.keys(OK);
        assertEquals(0, GameCanvas.menuMode);
        assertEquals(3, GameCanvas.menuIndex);
        GameCanvas.zeny = 0;
        new GameCanvas();
        assertEquals(900, GameCanvas.zeny);
    }
    
    @Test
    public void entryRules() {
        // After "12*13*" the state is 6, and Back returns to 0 with fields 2 and 5 of the first
        // message set cleared.
        type("12*13*");
        assertEquals(6, transfer.state);
        Host.keys(BACK);
        assertEquals(0, transfer.state);
        assertEquals("", transfer.messages[0][2]);
        assertEquals("", transfer.messages[0][5]);
        type("**");
        assertEquals(9, transfer.state);
        Host.keys(BACK);
        // '#' removes the last digit: "12#" leaves "1", and the '*' moves to state 5.
        type("12#*");
        assertEquals("1", transfer.messages[0][2]);
        assertEquals(5, transfer.state);
        type("#");
        assertEquals(0, transfer.state);
        type("*1*");
        assertEquals(4, transfer.state);
        // Typing 99999 holds only 1000, the zeny on hand.
        type("99999");
        assertEquals("1000", transfer.messages[1][3]);
        GameCanvas.zeny = 20000;
        // Five '#' clear the field; with 20000 zeny, 15000 shows as 10000.
        type("#####15000");
        assertEquals("10000", transfer.messages[1][3]);
        // An amount of 0 leads to state 8; Back then steps 8 to 4 to 0 and finally to the menu.
        type("#####0*");
        Host.waitFor(() -> transfer.state == 8);
        Host.keys(BACK);
        assertEquals(4, transfer.state);
        Host.keys(BACK);
        assertEquals(0, transfer.state);
        Host.keys(BACK);
        assertEquals(0, GameCanvas.menuMode);
    }
    
    @Test
    public void repliesOtherThanSuccessKeepZeny() throws Exception {
        final String[] replies = { "-5", "-4", "-7", "0" };
        // Reply -5 leads to state 10, -4 and -7 to 11, and 0 to 2; none changes zeny, and FIRE
        // then closes to the menu.
        final int[] states = { 10, 11, 11, 2 };
        for (int i = 0; i < replies.length; ++i) {
            if (i > 0) {
                openTransfer();
            }
            send(replies[i] + "\n", states[i]);
            assertEquals(1000, GameCanvas.zeny);
            Host.keys(FIRE);
            assertEquals(0, GameCanvas.menuMode);
        }
        openTransfer();
        // Binding and closing a socket gives a port with no listener, so the request fails and the
        // state becomes 3.
        final ServerSocket closed = new ServerSocket(0, 1, server.getAddress().getAddress());
        System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        closed.close();
        send("1\n", 3);
        assertEquals(1000, GameCanvas.zeny);
        Host.keys(FIRE);
    }
    
    // Back while the reply is on its way: the menu, or the transfer opened again, keeps its screen,
    // and the success takes the zeny that was sent
    @Test
    public void replyAfterBackTakesTheZenyAndChangesNoOtherScreen() {
        reply = "1\n";
        for (int i = 1; i <= 2; ++i) {
            // Holding the reply lets Back go first. Round 1 stays in the menu; round 2 reopens the
            // transfer with FIRE, since row 3 is still selected. Each success takes 100, so zeny
            // drops to 900 and then 800.
            held = true;
            request = null;
            type("1234*1234*100*");
            Host.waitFor(() -> request != null);
            Host.keys(BACK);
            if (i == 2) {
                Host.keys(FIRE);
            }
            held = false;
            final int zeny = 1000 - 100 * i;
            Host.waitFor(() -> GameCanvas.zeny == zeny);
            // The pause leaves time for any late screen change to show before the labels are
            // checked.
            Host.sleep(300L);
            if (i == 1) {
                assertEquals("Select", RagMag.game.leftSoftKey);
                assertEquals("Exit", RagMag.game.rightSoftKey);
                Host.keys(FIRE);
            }
        }
        assertEquals(0, transfer.state);
        assertEquals("OK", RagMag.game.leftSoftKey);
        Host.keys(BACK);
    }
    
    @Test
    public void fetchUrlSkipsTheHeadersOfARawReply() throws Exception {
        reply = "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\n\r\n-4\r\n";
        // Given a raw reply with a status line and headers, fetchUrl returns only the body line,
        // and the value "1 2" goes out encoded as "1+2".
        assertEquals("-4", ZenyTransfer.fetchUrl("http://transfer.example/game/Transporter", new String[] { "a" }, new String[] { "1 2" }));
        assertEquals("a=1+2", request);
        // Back closes the transfer that openTransfer opened.
        Host.keys(BACK);
        assertEquals(0, GameCanvas.menuMode);
    }
}
