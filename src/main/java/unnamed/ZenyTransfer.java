/*
 * Runs an in-game flow that sends Zeny to a server: the player types an authentication code twice
 * and an amount, and the class encodes the code, the amount and the game id and sends them in an
 * HTTP GET. The int state steers everything. keyPressed moves between entry and result states, and
 * paint draws the matching lines of messages; in state 7 paint also starts this object as a
 * thread, and run builds and sends the request. The typed digits are stored in messages itself, so
 * the text on screen is also the input that is sent.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ZenyTransfer implements Runnable
{
    public static ZenyTransfer instance;
    /**
     * Current step: 0 and 5 take the code and its repeat, 4 takes the amount, 7 waits on the
     * server, 1, 2, 3, 10 and 11 show the outcome, and 6, 8 and 9 show input errors.
     */
    public int state;
    /**
     * Dialog lines for each screen, also used as input fields: [0][2] holds the first code, [0][5]
     * the repeated code, [1][3] the amount and [1][4] the balance line.
     */
    public String[][] messages;
    /**
     * Set once paint has taken the send path in state 7, so later frames do not start a second
     * sender thread.
     */
    public boolean busy;
    /**
     * Time at which state 7 was entered; paint waits more than one second from it before sending,
     * so the connecting message is drawn first.
     */
    public long lastTick;
    /**
     * Encoded request values filled by startTransfer and read by sendTransfer; null until
     * startTransfer has completed.
     */
    public String gid;
    public String zeny;
    public String auth;
    
    public ZenyTransfer() {
        this.state = 0;
        this.messages = new String[][] { { "Authentication", "code:", "", "", "Re-enter code:", "", "", "(*)OK (#)Delete" }, { "Input amount", "of Zeny to", "transfer:", "", "Zeny:", "(*)Send", "(#)Delete" }, { "Success! Your", "Zeny has been", "transferred." }, { "Failed!", "Authentication", "code invalid!" }, { "Establishing a", "connection to", "the server...", "(Please wait)" }, { "Unable to", "connect to the", "server." }, { "Authentication", "code mismatch!", "Try again." }, { "Invalid amount", "of Zeny", "specified!" }, { "Code not", "entered. Enter", "code to proceed" }, { "Invalid Game ID", "Upload failed." }, { "Unable to", "transfer Zeny." } };
        this.busy = false;
        this.lastTick = 0L;
        this.gid = null;
        this.zeny = null;
        this.auth = null;
    }
    
    public static final ZenyTransfer getInstance() {
        if (ZenyTransfer.instance == null) {
            ZenyTransfer.instance = new ZenyTransfer();
        }
        return ZenyTransfer.instance;
    }
    
    /**
     * Clears both code fields and the amount through the chained assignment, then picks the first
     * step: code entry when the game's lastKeyCode is 0, otherwise amount entry with the balance
     * line filled in.
     */
    public final void resetState() {
        this.state = 0;
        this.messages[0][5] = (this.messages[0][2] = (this.messages[1][3] = ""));
        if (RagMag.game.lastKeyCode == 0) {
            this.state = 0;
            return;
        }
        this.state = 4;
        this.messages[1][4] = "Zeny: " + GameCanvas.zeny;
    }
    
    /**
     * Runs on the thread that paint starts in state 7; the result reaches the screen only through
     * showReply.
     */
    public final void run() {
        RagMag.game.setSoftKeys(null, GameCanvas.softKeyLabels[1]);
        RagMag.game.stopSound();
        int amount;
        try {
            // A field that is empty or not a number gives an amount of 0.
            amount = Integer.parseInt(this.messages[1][3]);
        }
        catch (Exception ex) {
            amount = 0;
        }
        // startTransfer must run first, because sendTransfer sends the gid, auth and zeny fields
        // it fills.
        this.startTransfer(this.messages[0][2], amount);
        this.sendTransfer(amount);
    }
    
    public final void paint(final Graphics graphics) {
        switch (this.state) {
            case 0: {
                RagMag.game.yesNoIndex = 0;
                if (this.state == 0) {
                    RagMag.game.drawDialogBox(graphics, this.messages[0], 2);
                    break;
                }
                RagMag.game.drawDialogBox(graphics, this.messages[0], 5);
                break;
            }
            case 5: {
                RagMag.game.yesNoIndex = 0;
                if (this.state == 0) {
                    RagMag.game.drawDialogBox(graphics, this.messages[0], 2);
                    break;
                }
                RagMag.game.drawDialogBox(graphics, this.messages[0], 5);
                break;
            }
            case 1: {
                RagMag.game.drawDialogBox(graphics, this.messages[2], -1);
                break;
            }
            case 2: {
                RagMag.game.drawDialogBox(graphics, this.messages[3], -1);
                break;
            }
            case 3: {
                RagMag.game.drawDialogBox(graphics, this.messages[5], -1);
                break;
            }
            case 4: {
                // Rebuilt each frame so the line follows GameCanvas.zeny after any change.
                this.messages[1][4] = "Zeny: " + GameCanvas.zeny;
                RagMag.game.yesNoIndex = 0;
                RagMag.game.drawDialogBox(graphics, this.messages[1], 3);
                break;
            }
            case 6: {
                RagMag.game.drawDialogBox(graphics, this.messages[6], -1);
                break;
            }
            case 7: {
                RagMag.game.drawDialogBox(graphics, this.messages[4], -1);
                // Sends once per visit to state 7 and only after more than 1000 ms; e.g. entered
                // at t=5000 ms, the send starts on the first frame after t=6000.
                if (this.busy || System.currentTimeMillis() - this.lastTick <= 1000L) {
                    break;
                }
                this.busy = true;
                int amount = 0;
                try {
                    amount = Integer.parseInt(this.messages[1][3]);
                }
                catch (Exception ex) {}
                // Checks the amount again before sending: 0, a non-number or more than the balance
                // leads to the invalid-amount screen, and clearing busy lets a later visit to
                // state 7 send again.
                if (amount <= 0 || amount > GameCanvas.zeny) {
                    this.busy = false;
                    this.state = 8;
                    RagMag.game.setSoftKeys(null, GameCanvas.softKeyLabels[1]);
                    break;
                }
                try {
                    final Thread thread = new Thread(this);
                    thread.setPriority(Thread.MAX_PRIORITY);
                    thread.start();
                }
                catch (Exception ex2) {
                    GameCanvas.currentItems = GameCanvas.textTable[0];
                    GameCanvas.menuMode = 0;
                    GameCanvas.menuIndex = 3;
                    RagMag.game.setSoftKeys(GameCanvas.softKeyLabels[0], GameCanvas.softKeyLabels[2]);
                }
                break;
            }
            case 8: {
                RagMag.game.drawDialogBox(graphics, this.messages[7], -1);
                break;
            }
            case 9: {
                RagMag.game.drawDialogBox(graphics, this.messages[8], -1);
                break;
            }
            case 10: {
                RagMag.game.drawDialogBox(graphics, this.messages[9], -1);
                break;
            }
            case 11: {
                RagMag.game.drawDialogBox(graphics, this.messages[10], -1);
                break;
            }
        }
    }
    
    /**
     * Handles one key for the current state. Star, action 1000 or FIRE confirms, but FIRE from key
     * 5 does not, because that key types a digit. Pound deletes, and digit keys append to the
     * field being edited; screen and field pick that field in messages, which is the first code
     * unless the state changes it.
     */
    public final synchronized void keyPressed(final int keyCode) {
        final int action = RagMag.game.translateKey(keyCode);
        int screen = 0;
        int field = 2;
        if (this.state == 5) {
            field = 5;
        }
        switch (this.state) {
            // Amount entry edits messages[1][3] and then shares the entry handling below with
            // states 0 and 5.
            case 4: {
                screen = 1;
                field = 3;
            }
            case 0:
            case 5: {
                if (keyCode == Canvas.KEY_STAR || action == 1000 || (action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5)) {
                    // Confirming the first code moves on to re-entry without checking it.
                    if (this.state == 0) {
                        this.state = 5;
                        return;
                    }
                    // When both codes match, a non-empty code opens amount entry with a cleared
                    // amount, and an empty one shows the code-not-entered message.
                    if (this.state == 5 && this.messages[0][2].equals(this.messages[0][5])) {
                        if (!this.messages[0][5].equals("")) {
                            this.state = 4;
                            this.messages[1][3] = "";
                            return;
                        }
                        this.state = 9;
                        RagMag.game.setSoftKeys(null, GameCanvas.softKeyLabels[1]);
                        return;
                    }
                    // Confirming the amount enters state 7 and stamps lastTick; the send itself
                    // starts later, from paint.
                    if (this.state == 4) {
                        try {
                            if (this.state == 5) {
                                RagMag.game.setSoftKeys(null, GameCanvas.softKeyLabels[1]);
                            }
                            else {
                                this.state = 7;
                                RagMag.game.setSoftKeys(null, GameCanvas.softKeyLabels[1]);
                                this.busy = false;
                                this.lastTick = System.currentTimeMillis();
                            }
                        }
                        catch (Exception ex) {
                            GameCanvas.currentItems = GameCanvas.textTable[0];
                            GameCanvas.menuMode = 0;
                            GameCanvas.menuIndex = 3;
                            RagMag.game.setSoftKeys(GameCanvas.softKeyLabels[0], GameCanvas.softKeyLabels[2]);
                        }
                    }
                    else {
                        // Reached only from state 5 when the two codes differ, and shows the
                        // mismatch message.
                        this.state = 6;
                        RagMag.game.setSoftKeys(null, GameCanvas.softKeyLabels[1]);
                    }
                }
                else if (keyCode == Canvas.KEY_POUND) {
                    final int length = this.messages[screen][field].length();
                    // Pound on an empty re-entry field goes back to the first code instead of
                    // deleting.
                    if (this.messages[screen][field].length() == 0 && this.state == 5 && field == 5) {
                        this.state = 0;
                        return;
                    }
                    if (this.messages[screen][field].length() > 0) {
                        this.messages[screen][field] = this.messages[screen][field].substring(0, length - 1);
                    }
                }
                else if (this.messages[screen][field].length() < 10) {
                    switch (keyCode) {
                        case Canvas.KEY_NUM0: {
                            this.messages[screen][field] += "0";
                            break;
                        }
                        case Canvas.KEY_NUM1: {
                            this.messages[screen][field] += "1";
                            break;
                        }
                        case Canvas.KEY_NUM2: {
                            this.messages[screen][field] += "2";
                            break;
                        }
                        case Canvas.KEY_NUM3: {
                            this.messages[screen][field] += "3";
                            break;
                        }
                        case Canvas.KEY_NUM4: {
                            this.messages[screen][field] += "4";
                            break;
                        }
                        case Canvas.KEY_NUM5: {
                            this.messages[screen][field] += "5";
                            break;
                        }
                        case Canvas.KEY_NUM6: {
                            this.messages[screen][field] += "6";
                            break;
                        }
                        case Canvas.KEY_NUM7: {
                            this.messages[screen][field] += "7";
                            break;
                        }
                        case Canvas.KEY_NUM8: {
                            this.messages[screen][field] += "8";
                            break;
                        }
                        case Canvas.KEY_NUM9: {
                            this.messages[screen][field] += "9";
                            break;
                        }
                    }
                    // The amount is clamped as it is typed, first to the balance and then to 10000
                    // when both the typed amount and the balance exceed 10000; e.g. balance 50000
                    // and typed 12345 becomes "10000", and balance 800 and typed 950 becomes
                    // "800".
                    if (this.state == 4) {
                        int amount = 0;
                        try {
                            amount = Integer.parseInt(this.messages[screen][field]);
                        }
                        catch (Exception ex2) {}
                        if (amount > GameCanvas.zeny) {
                            this.messages[screen][field] = "" + GameCanvas.zeny;
                        }
                        if (amount > 10000 && GameCanvas.zeny > 10000) {
                            this.messages[screen][field] = "10000";
                        }
                    }
                }
                // Action 1001 is checked after the handling above: from code entry it returns to
                // the menu, and from amount entry it restarts the flow through resetState.
                if (action == 1001) {
                    if (this.state != 4) {
                        GameCanvas.currentItems = GameCanvas.textTable[0];
                        GameCanvas.menuMode = 0;
                        GameCanvas.menuIndex = 3;
                        RagMag.game.setSoftKeys(GameCanvas.softKeyLabels[0], GameCanvas.softKeyLabels[2]);
                        return;
                    }
                    this.resetState();
                    RagMag.game.setSoftKeys(GameCanvas.softKeyLabels[4], GameCanvas.softKeyLabels[1]);
                    return;
                }
                break;
            }
            case 1:
            case 2:
            case 3: {
                // The success and failure screens return to the menu on confirm.
                if (action == 1000 || action == Canvas.FIRE || action == Canvas.KEY_NUM5) {
                    GameCanvas.currentItems = GameCanvas.textTable[0];
                    GameCanvas.menuMode = 0;
                    GameCanvas.menuIndex = 3;
                    RagMag.game.setSoftKeys(GameCanvas.softKeyLabels[0], GameCanvas.softKeyLabels[2]);
                    return;
                }
                break;
            }
            case 6:
            case 9: {
                // The mismatch and code-not-entered screens restart entry through resetState.
                if (action == 1001 || action == Canvas.FIRE || action == Canvas.KEY_NUM5) {
                    this.resetState();
                    RagMag.game.setSoftKeys(GameCanvas.softKeyLabels[4], GameCanvas.softKeyLabels[1]);
                    return;
                }
                break;
            }
            case 7:
            case 10:
            case 11: {
                // Back or FIRE returns to the menu; leaving state 7 this way makes any later
                // showReply from the sender thread change nothing.
                if (action == 1001 || action == Canvas.FIRE) {
                    GameCanvas.currentItems = GameCanvas.textTable[0];
                    GameCanvas.menuMode = 0;
                    GameCanvas.menuIndex = 3;
                    RagMag.game.setSoftKeys(GameCanvas.softKeyLabels[0], GameCanvas.softKeyLabels[2]);
                    return;
                }
                break;
            }
            case 8: {
                // Returns to amount entry with the typed amount kept, so it can be corrected.
                if (action == 1001 || action == Canvas.FIRE || action == Canvas.KEY_NUM5) {
                    this.state = 4;
                    RagMag.game.setSoftKeys(GameCanvas.softKeyLabels[4], GameCanvas.softKeyLabels[1]);
                    return;
                }
                break;
            }
        }
    }
    
    /**
     * Builds the three encoded request values from the code, the amount and the Game-ID app
     * property. The fields are cleared first, so an exception part-way leaves them all null.
     */
    public final void startTransfer(final String code, final int amount) {
        this.auth = null;
        this.zeny = null;
        this.gid = null;
        final String time = "" + System.currentTimeMillis();
        String mixed = "";
        final Random random = new Random(System.currentTimeMillis());
        int salt = 0;
        // Draws again until the salt lies in 0..999999999, so it has at most nine digits.
        while ((salt = random.nextInt()) < 0 || salt > 999999999) {}
        // interleave the timestamp digits with the code, padding with 'F'
        for (int i = 0; i < time.length(); ++i) {
            // E.g. time "1234" and code "56" give "15263F4F": each time digit is followed by one
            // code character, or by F once the code runs out; code characters past the timestamp's
            // length are dropped.
            final String withTime = mixed + time.charAt(i);
            if (code.length() > i) {
                mixed = withTime + code.charAt(i);
            }
            else {
                mixed = withTime + "F";
            }
        }
        // Salt, then the interleaved string, then the salt's digit count, e.g. salt 42 gives "42"
        // + mixed + "2".
        final String authPlain = salt + mixed + ("" + salt).length();
        String gidPlain = "A";
        try {
            final String gameId = RagMag.instance.getAppProperty("Game-ID");
            // Only a two-character Game-ID is used, wrapped as "5" + id + "01"; a missing property
            // throws on null, and that case or any other length leaves "A".
            if (gameId.length() == 2) {
                gidPlain = "5" + gameId + "01";
            }
        }
        catch (Exception ex) {
            gidPlain = "A";
        }
        final String zenyPlain = "" + amount;
        // Each plain value goes through Encoder with true, and the resulting bytes become the
        // strings that are sent.
        final Encoder gidEncoder = new Encoder(gidPlain.getBytes(), true);
        final Encoder authEncoder = new Encoder(authPlain.getBytes(), true);
        final Encoder zenyEncoder = new Encoder(zenyPlain.getBytes(), true);
        gidEncoder.encode();
        authEncoder.encode();
        zenyEncoder.encode();
        final String gid = new String(gidEncoder.data);
        final String auth = new String(authEncoder.data);
        final String zeny = new String(zenyEncoder.data);
        System.out.println("Encrypt: ");
        System.out.println("\tGID = " + gid + "(" + gidPlain + ")");
        System.out.println("\tAUTH = " + auth);
        System.out.println("\tZENY = " + zeny + "(" + zenyPlain + ")");
        final Encoder gidCheck = new Encoder(gid.getBytes(), false);
        final Encoder authCheck = new Encoder(auth.getBytes(), false);
        final Encoder zenyCheck = new Encoder(zeny.getBytes(), false);
        new String("" + gidCheck.checksum()).getBytes();
        new String("" + authCheck.checksum()).getBytes();
        new String("" + zenyCheck.checksum()).getBytes();
        this.gid = gid;
        this.auth = auth;
        this.zeny = zeny;
    }
    
    /**
     * Sends the encoded values as parameters a, b and c and maps the reply to a result state: "1"
     * debits the amount and saves, "-5" and "-4" or "-7" get their own messages, any other reply
     * or null is shown as an invalid code, and an exception shows the cannot-connect message.
     * Returns true only for "1" with a successful save.
     */
    public final boolean sendTransfer(final int amount) {
        final String url = "http://transfer.example/game/Transporter";
        String response;
        try {
            response = fetchUrl(url, new String[] { "a", "b", "c" }, new String[] { this.zeny, this.auth, this.gid });
        }
        catch (Exception ex) {
            System.out.println("Conn failed/Closed");
            this.showReply(3, GameCanvas.softKeyLabels[4], null);
            return false;
        }
        if (response == null || !response.equals("1")) {
            if (response != null && response.equals("-5")) {
                this.showReply(10, null, GameCanvas.softKeyLabels[1]);
                return false;
            }
            if (response != null && (response.equals("-4") || response.equals("-7"))) {
                this.showReply(11, null, GameCanvas.softKeyLabels[1]);
                return false;
            }
            this.showReply(2, GameCanvas.softKeyLabels[4], null);
            return false;
        }
        else {
            try {
                // If saveGame throws, state 8 is shown and false is returned.
                GameCanvas.zeny -= amount;
                RagMag.game.saveGame();
            }
            catch (Exception ex2) {
                this.showReply(8, null, GameCanvas.softKeyLabels[1]);
                return false;
            }
            this.showReply(1, GameCanvas.softKeyLabels[4], null);
            return true;
        }
    }
    
    // the reply shows only while the player waits on it: after Back or a pause it changes no other screen
    private synchronized void showReply(final int state, final String left, final String right) {
        // Requires menuMode 1, game screen state 3 and this flow still in state 7. Being
        // synchronized with keyPressed, a key press and a server reply cannot change state at the
        // same time.
        if (GameCanvas.menuMode == 1 && GameCanvas.screenState == 3 && this.state == 7) {
            this.state = state;
            RagMag.game.setSoftKeys(left, right);
        }
    }
    
    /**
     * Sends a GET with the pairs as a query string and returns the last non-empty body line, or
     * null if nothing was read or the arrays differ in length. Only spaces in values are changed,
     * to '+', e.g. names {a, b} and values {"x y", "z"} give "?a=x+y&b=z".
     */
    public static final String fetchUrl(final String url, final String[] names, final String[] values) throws IOException {
        HttpConnection connection = null;
        LineReader in = null;
        OutputStream out = null;
        String result = null;
        try {
            if (names.length != values.length) {
                return null;
            }
            String query = "?";
            for (int i = 0; i < names.length; ++i) {
                query = query + names[i] + "=" + replaceAll(values[i], " ", "+");
                if (i + 1 < names.length) {
                    query += "&";
                }
            }
            System.out.println(url + query);
            connection = (HttpConnection)Connector.open(url + query);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Connection", "close");
            in = new LineReader(new InputStreamReader(connection.openInputStream()));
            int lineNumber = 1;
            while (true) {
                String line = in.readLine();
                System.out.println("Utils.fetchURL(): 1 line == " + line);
                if (line == null || line.length() == 0) {
                    break;
                }
                // a raw HTTP reply: skip the headers up to the blank line and read the body
                if (lineNumber == 1 && line.startsWith("HTTP")) {
                    do {
                        line = in.readLine();
                    } while (line != null && line.length() != 0);
                    if (line != null) {
                        line = in.readLine();
                        // A body line of just "0" is taken as no result, so null is returned.
                        if ("0".equals(line)) {
                            line = null;
                        }
                    }
                }
                if (line == null || line.length() == 0) {
                    break;
                }
                // Each later line overwrites result, so the line before a blank line or end of
                // stream is the one returned.
                result = line;
                ++lineNumber;
            }
        }
        finally {
            // Each close is tried separately so that a failure in one still lets the others close;
            // their exceptions are dropped.
            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (Exception ex) {}
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (Exception ex2) {}
            try {
                if (connection != null) {
                    connection.close();
                }
            }
            catch (Exception ex3) {}
        }
        return result;
    }
    
    /**
     * Replaces occurrences from left to right without overlap, e.g. " " with "+" in "a b  c" gives
     * "a+b++c"; a null argument returns text unchanged.
     */
    public static final String replaceAll(String text, final String target, final String replacement) {
        if (text == null || target == null || replacement == null) {
            return text;
        }
        if (text.indexOf(target) == -1) {
            return text;
        }
        final StringBuffer sb = new StringBuffer(text.length());
        while (true) {
            final int index = text.indexOf(target);
            if (index == -1) {
                break;
            }
            sb.append(text.substring(0, index));
            sb.append(replacement);
            text = text.substring(index + target.length());
        }
        sb.append(text);
        return sb.toString();
    }
}
