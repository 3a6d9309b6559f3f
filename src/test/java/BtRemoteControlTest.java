/*
 * Drives the MIDlet through MicroEmulator against a separate receiver process over emulated
 * Bluetooth, checking each message that process prints. The class-level setup starts Bluetooth
 * first, because the receiver connects to the port that setup picks. The tests share one receiver,
 * one reader of its lines, and one finished search (box) that later tests reuse. Each message
 * check consumes the receiver's lines in order, so a test that leaves an expected line unread
 * throws off the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.microemu.MIDletBridge;

/**
 * What the MIDlet does, with the stubs/ stand-in for the desktop receiver in a JVM of its own,
 * as the start script joins them.
 */
public class BtRemoteControlTest {

    /**
     * Phone.waitFor and readLine can block forever, so this limit is what ends a hung test.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    static Process receiver;
    static BufferedReader received;
    /** One finished search, shared by the tests that need a found service. */
    static ClientBox box;

    @BeforeClass
    public static void startReceiver() throws Exception {
        Phone.startBluetooth();
        receiver = Phone.receiver();
        received = Phone.output(receiver);
    }

    @AfterClass
    public static void stopReceiver() {
        receiver.destroy();
    }

    /** The stand-in has printed these messages, next and in this order. */
    static void assertReceived(String... messages) throws Exception {
        // Each readLine blocks until the receiver prints a line, so the loop waits for each
        // message in turn.
        for (String message : messages) {
            assertEquals(message, received.readLine());
        }
    }

    /** The ClientBox on screen after a finished search. */
    static ClientBox searched() throws Exception {
        BtRemoteControl midlet = Phone.midlet();
        // The search is repeated only when there is none yet or the MIDlet changed, as after
        // exitDestroysMidlet; otherwise the stored box is shown again without a new search.
        if (box == null || box.midlet != midlet) {
            box = Phone.search(midlet);
        } else {
            box.showMainBox();
        }
        Phone.waitUntilShown(box);
        return box;
    }

    @Test
    public void startShowsMainMenu() throws Exception {
        BtRemoteControl midlet = Phone.midlet();
        assertEquals("启动蓝牙", midlet.list.getString(0));
        assertEquals("退出程序", Phone.commands());
    }

    @Test
    public void exitDestroysMidlet() throws Exception {
        BtRemoteControl midlet = Phone.midlet();
        Phone.press("退出程序");
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void searchFindsSerialPortService() throws Exception {
        ClientBox box = searched();
        // A result above zero requires the phrase after the start of the text, not merely present;
        // the failure message shows the whole text.
        assertTrue(box.result.getText(), box.result.getText().indexOf("共找到1个设备") > 0);
        assertTrue(box.result.getText(), box.result.getText().indexOf("共找到1个串口通信服务") > 0);
        // Phone.commands joins the labels in the order they were added, so this also checks their
        // order.
        assertEquals("取消 发送测试 文字输入 控制鼠标和键盘", Phone.commands());
    }

    @Test
    public void cancelReturnsToMainMenu() throws Exception {
        searched();
        Phone.press("取消");
        Phone.waitUntilShown(box.midlet.list);
    }

    @Test
    public void sendTestReachesReceiver() throws Exception {
        searched();
        Phone.press("发送测试");
        // The receiver handles one connection per message, so "test" arrives as its own line.
        assertReceived("test");
    }

    @Test
    public void textInputSendsPrefixedText() throws Exception {
        searched();
        Phone.press("文字输入");
        Phone.waitUntilShown(box.input);
        box.input.setString("ab");
        Phone.press("发送文字");
        // The receiver's line carries an "i" before the typed text.
        assertReceived("iab");
        Phone.press("返回");
        Phone.waitUntilShown(box);
    }

    /** Opens the key pad on the searched box. */
    static void openCanvas() throws Exception {
        searched();
        Phone.press("控制鼠标和键盘");
        Phone.waitUntilShown(box.cmc);
    }

    @Test
    public void canvasSendsKeyCommands() throws Exception {
        openCanvas();
        // getKeyCode turns the game action into this canvas's key code, so the test does not
        // depend on device key numbers.
        Phone.keys(box.cmc.getKeyCode(Canvas.UP));
        assertReceived("mu1");
        Phone.press("返回");
        Phone.waitUntilShown(box);
    }

    @Test
    public void mouseModeStepsAndClicks() throws Exception {
        openCanvas();
        Canvas canvas = box.cmc;
        Phone.keys('3', canvas.getKeyCode(Canvas.UP), '7', '1', canvas.getKeyCode(Canvas.DOWN));
        // Digits produce no line of their own; the last digit before a direction becomes its
        // number, so '7','1',DOWN gives only mo1.
        assertReceived("mu3", "mo1");
        Phone.keys('*', '9', '0', canvas.getKeyCode(Canvas.FIRE));
        assertReceived("t", "ml", "mr", "md");
    }

    @Test
    public void hashCyclesModes() throws Exception {
        openCanvas();
        Canvas canvas = box.cmc;
        int up = canvas.getKeyCode(Canvas.UP), down = canvas.getKeyCode(Canvas.DOWN);
        int left = canvas.getKeyCode(Canvas.LEFT), right = canvas.getKeyCode(Canvas.RIGHT);
        Phone.keys('#', up, down, left, right);
        // The second '#' mode sends nothing for the arrows, since the next line expected is k0.
        assertReceived("s", "x", "z", "y");
        Phone.keys('#', up, down, left, right, '0', '1', '2', '3', '4', '5', '6', '7', '8', '9');
        assertReceived("k0", "k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9");
        // A third '#' returns to the mode the canvas started in, so mouse stepping works again and
        // the shared box is left as it was found.
        Phone.keys('#', '3', up);
        assertReceived("mu3");
    }
}
