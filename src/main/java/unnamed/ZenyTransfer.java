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
    public int state;
    public String[][] messages;
    public boolean busy;
    public long lastTick;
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
    
    public final void run() {
        RagMag.game.setSoftKeys(null, GameCanvas.softKeyLabels[1]);
        RagMag.game.stopSound();
        int int1;
        try {
            int1 = Integer.parseInt(this.messages[1][3]);
        }
        catch (Exception ex) {
            int1 = 0;
        }
        this.startTransfer(this.messages[0][2], int1);
        this.sendTransfer(int1);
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
                if (this.busy || System.currentTimeMillis() - this.lastTick <= 1000L) {
                    break;
                }
                this.busy = true;
                int int1 = 0;
                try {
                    int1 = Integer.parseInt(this.messages[1][3]);
                }
                catch (Exception ex) {}
                if (int1 <= 0 || int1 > GameCanvas.zeny) {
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
    
    public final synchronized void keyPressed(final int n) {
        final int translateKey = RagMag.game.translateKey(n);
        int n2 = 0;
        int n3 = 2;
        if (this.state == 5) {
            n3 = 5;
        }
        switch (this.state) {
            case 4: {
                n2 = 1;
                n3 = 3;
            }
            case 0:
            case 5: {
                if (n == Canvas.KEY_STAR || translateKey == 1000 || (translateKey == Canvas.FIRE && n != Canvas.KEY_NUM5)) {
                    if (this.state == 0) {
                        this.state = 5;
                        return;
                    }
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
                        this.state = 6;
                        RagMag.game.setSoftKeys(null, GameCanvas.softKeyLabels[1]);
                    }
                }
                else if (n == Canvas.KEY_POUND) {
                    if (this.messages[n2][n3].length() == 0 && this.state == 5 && n3 == 5) {
                        this.state = 0;
                        return;
                    }
                    if (this.messages[n2][n3].length() > 0) {
                        this.messages[n2][n3] = this.messages[n2][n3].substring(0, this.messages[n2][n3].length() - 1);
                    }
                }
                else if (this.messages[n2][n3].length() < 10) {
                    switch (n) {
                        case Canvas.KEY_NUM0: {
                            this.messages[n2][n3] += "0";
                            break;
                        }
                        case Canvas.KEY_NUM1: {
                            this.messages[n2][n3] += "1";
                            break;
                        }
                        case Canvas.KEY_NUM2: {
                            this.messages[n2][n3] += "2";
                            break;
                        }
                        case Canvas.KEY_NUM3: {
                            this.messages[n2][n3] += "3";
                            break;
                        }
                        case Canvas.KEY_NUM4: {
                            this.messages[n2][n3] += "4";
                            break;
                        }
                        case Canvas.KEY_NUM5: {
                            this.messages[n2][n3] += "5";
                            break;
                        }
                        case Canvas.KEY_NUM6: {
                            this.messages[n2][n3] += "6";
                            break;
                        }
                        case Canvas.KEY_NUM7: {
                            this.messages[n2][n3] += "7";
                            break;
                        }
                        case Canvas.KEY_NUM8: {
                            this.messages[n2][n3] += "8";
                            break;
                        }
                        case Canvas.KEY_NUM9: {
                            this.messages[n2][n3] += "9";
                            break;
                        }
                    }
                    if (this.state == 4) {
                        int int1 = 0;
                        try {
                            int1 = Integer.parseInt(this.messages[n2][n3]);
                        }
                        catch (Exception ex2) {}
                        if (int1 > GameCanvas.zeny) {
                            this.messages[n2][n3] = "" + GameCanvas.zeny;
                        }
                        if (int1 > 10000 && GameCanvas.zeny > 10000) {
                            this.messages[n2][n3] = "10000";
                        }
                    }
                }
                if (translateKey == 1001) {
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
                if (translateKey == 1000 || translateKey == Canvas.FIRE || translateKey == Canvas.KEY_NUM5) {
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
                if (translateKey == 1001 || translateKey == Canvas.FIRE || translateKey == Canvas.KEY_NUM5) {
                    this.resetState();
                    RagMag.game.setSoftKeys(GameCanvas.softKeyLabels[4], GameCanvas.softKeyLabels[1]);
                    return;
                }
                break;
            }
            case 7:
            case 10:
            case 11: {
                if (translateKey == 1001 || translateKey == Canvas.FIRE) {
                    GameCanvas.currentItems = GameCanvas.textTable[0];
                    GameCanvas.menuMode = 0;
                    GameCanvas.menuIndex = 3;
                    RagMag.game.setSoftKeys(GameCanvas.softKeyLabels[0], GameCanvas.softKeyLabels[2]);
                    return;
                }
                break;
            }
            case 8: {
                if (translateKey == 1001 || translateKey == Canvas.FIRE || translateKey == Canvas.KEY_NUM5) {
                    this.state = 4;
                    RagMag.game.setSoftKeys(GameCanvas.softKeyLabels[4], GameCanvas.softKeyLabels[1]);
                    return;
                }
                break;
            }
        }
    }
    
    public final void startTransfer(final String s, final int n) {
        this.auth = null;
        this.zeny = null;
        this.gid = null;
        final String string = "" + System.currentTimeMillis();
        String s2 = "";
        final Random random = new Random(System.currentTimeMillis());
        int nextInt = 0;
        while ((nextInt = random.nextInt()) < 0 || nextInt > 999999999) {}
        // interleave the timestamp digits with the code, padding with 'F'
        for (int i = 0; i < string.length(); ++i) {
            final String string2 = s2 + string.charAt(i);
            if (s.length() > i) {
                s2 = string2 + s.charAt(i);
            }
            else {
                s2 = string2 + "F";
            }
        }
        final String string3 = nextInt + s2 + ("" + nextInt).length();
        String s3 = "A";
        try {
            final String appProperty = RagMag.instance.getAppProperty("Game-ID");
            if (appProperty.length() == 2) {
                s3 = "5" + appProperty + "01";
            }
        }
        catch (Exception ex) {
            s3 = "A";
        }
        final String s4 = "" + n;
        final Encoder encoder = new Encoder(s3.getBytes(), true);
        final Encoder encoder2 = new Encoder(string3.getBytes(), true);
        final Encoder encoder3 = new Encoder(s4.getBytes(), true);
        encoder.encode();
        encoder2.encode();
        encoder3.encode();
        final String s5 = new String(encoder.data);
        final String s6 = new String(encoder2.data);
        final String s7 = new String(encoder3.data);
        System.out.println("Encrypt: ");
        System.out.println("\tGID = " + s5 + "(" + s3 + ")");
        System.out.println("\tAUTH = " + s6);
        System.out.println("\tZENY = " + s7 + "(" + s4 + ")");
        final Encoder encoder4 = new Encoder(s5.getBytes(), false);
        final Encoder encoder5 = new Encoder(s6.getBytes(), false);
        final Encoder encoder6 = new Encoder(s7.getBytes(), false);
        new String("" + encoder4.checksum()).getBytes();
        new String("" + encoder5.checksum()).getBytes();
        new String("" + encoder6.checksum()).getBytes();
        this.gid = s5;
        this.auth = s6;
        this.zeny = s7;
    }
    
    public final boolean sendTransfer(final int n) {
        final String s = "http://transfer.example/game/Transporter";
        String response;
        try {
            response = fetchUrl(s, new String[] { "a", "b", "c" }, new String[] { this.zeny, this.auth, this.gid });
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
                GameCanvas.zeny -= n;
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
        if (GameCanvas.menuMode == 1 && GameCanvas.screenState == 3 && this.state == 7) {
            this.state = state;
            RagMag.game.setSoftKeys(left, right);
        }
    }
    
    public static final String fetchUrl(final String s, final String[] array, final String[] array2) throws IOException {
        HttpConnection open = null;
        LineReader in = null;
        OutputStream out = null;
        String s2 = null;
        try {
            if (array.length != array2.length) {
                return null;
            }
            String s3 = "?";
            for (int i = 0; i < array.length; ++i) {
                s3 = s3 + array[i] + "=" + replaceAll(array2[i], " ", "+");
                if (i + 1 < array.length) {
                    s3 += "&";
                }
            }
            System.out.println(s + s3);
            open = (HttpConnection)Connector.open(s + s3);
            open.setRequestMethod("GET");
            open.setRequestProperty("Connection", "close");
            in = new LineReader(new InputStreamReader(open.openInputStream()));
            int n = 1;
            while (true) {
                String s4 = in.readLine();
                System.out.println("Utils.fetchURL(): 1 line == " + s4);
                if (s4 == null || s4.length() == 0) {
                    break;
                }
                // a raw HTTP reply: skip the headers up to the blank line and read the body
                if (n == 1 && s4.startsWith("HTTP")) {
                    do {
                        s4 = in.readLine();
                    } while (s4 != null && s4.length() != 0);
                    if (s4 != null) {
                        s4 = in.readLine();
                        if ("0".equals(s4)) {
                            s4 = null;
                        }
                    }
                }
                if (s4 == null || s4.length() == 0) {
                    break;
                }
                s2 = s4;
                ++n;
            }
        }
        finally {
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
                if (open != null) {
                    open.close();
                }
            }
            catch (Exception ex3) {}
        }
        return s2;
    }
    
    public static final String replaceAll(String s, final String s2, final String s3) {
        if (s == null || s2 == null || s3 == null) {
            return s;
        }
        if (s.indexOf(s2) == -1) {
            return s;
        }
        final StringBuffer sb = new StringBuffer(s.length());
        while (true) {
            final int index = s.indexOf(s2);
            if (index == -1) {
                break;
            }
            sb.append(s.substring(0, index));
            sb.append(s3);
            s = s.substring(index + s2.length());
        }
        sb.append(s);
        return sb.toString();
    }
}
