/*
 * Drives searches that fail or only partly succeed and checks the text and commands the box ends
 * with. Bluetooth is started once, with a settings file that lets the emulator run a single
 * service-search transaction. One test breaks the stack and restores its property afterwards, and
 * one starts two receivers and removes them before returning.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import com.intel.bluetooth.BlueCoveImpl;

/**
 * The searches that go wrong: no Bluetooth stack, no device in range, an inquiry that is already
 * running, and a service search that cannot start. Here the radio runs one service search at a time.
 */
public class ClientBoxErrorsTest {

    @Rule
    public Timeout timeout = Timeout.seconds(60);

    @BeforeClass
    public static void startBluetooth() throws Exception {
        File settings = File.createTempFile("bluecove", ".properties");
        settings.deleteOnExit();
        // The file must exist and the property must be set before startBluetooth, so the emulator
        // reads the limit when it starts.
        Files.write(settings.toPath(), "bluetooth.sd.trans.max=1".getBytes());
        System.setProperty("bluecove.emulator.properties", settings.getPath());
        Phone.startBluetooth();
    }

    @Test
    public void bluetoothUnavailable() throws Exception {
        BtRemoteControl midlet = Phone.midlet();
        BlueCoveImpl.shutdown();
        // With the stack shut down and no stack chosen, the search cannot initialise; the finally
        // block puts "emulator" back for later tests.
        System.clearProperty("bluecove.stack");
        ClientBox box;
        try {
            box = Phone.search(midlet);
        } finally {
            System.setProperty("bluecove.stack", "emulator");
        }
        assertEquals("蓝牙初始化...\n蓝牙不可用", box.result.getText());
    }

    @Test
    public void noDeviceInRange() throws Exception {
        ClientBox box = Phone.search(Phone.midlet());
        // No receiver runs in this class, so the inquiry finds nothing and only one command is
        // left.
        assertEquals("蓝牙初始化...\n设备搜索完毕,未找到设备", box.result.getText());
        assertEquals("取消", Phone.commands());
    }

    @Test
    public void searchAgainWhileInquiryRuns() throws Exception {
        BtRemoteControl midlet = Phone.midlet();
        Phone.display().commandAction(List.SELECT_COMMAND, midlet.list);
        ClientBox first = midlet.cb;
        // run holds the box's monitor from adding the gauge until it waits for the inquiry.
        Phone.waitFor(() -> first.size() == 2);
        // Taking and releasing the monitor means the first search is already waiting on its
        // inquiry when the second search starts.
        synchronized (first) {
        }
        ClientBox second = Phone.search(midlet);
        assertEquals("蓝牙初始化...\n蓝牙不可用", second.result.getText());
        // The first box drops back to a single item once its inquiry ends.
        Phone.waitFor(() -> first.size() == 1);
    }

    @Test
    public void serviceSearchThatCannotStart() throws Exception {
        // Two receivers give two devices; with one transaction allowed, the second service search
        // cannot start.
        Process[] receivers = {Phone.receiver(), Phone.receiver()};
        try {
            // Waiting for each "ready" ensures both services are offered before the search begins.
            Phone.output(receivers[0]);
            Phone.output(receivers[1]);
            ClientBox box = Phone.search(Phone.midlet());
            assertTrue(box.result.getText(), box.result.getText().indexOf("共找到2个设备") > 0);
            assertTrue(box.result.getText(), box.result.getText().indexOf("服务搜索完毕") > 0);
        } finally {
            receivers[0].destroy();
            receivers[1].destroy();
            // Waiting for exit keeps both devices from showing up in later searches.
            receivers[0].waitFor();
            receivers[1].waitFor();
        }
    }
}
