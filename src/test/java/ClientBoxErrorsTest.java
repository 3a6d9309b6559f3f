import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import com.intel.bluetooth.BlueCoveImpl;

/** The searches that end without a service: no Bluetooth stack, and no device in range. */
public class ClientBoxErrorsTest {

    @Rule
    public Timeout timeout = Timeout.seconds(60);

    @BeforeClass
    public static void startBluetooth() throws Exception {
        Phone.startBluetooth();
    }

    @Test
    public void bluetoothUnavailable() throws Exception {
        BtRemoteControl midlet = Phone.midlet();
        BlueCoveImpl.shutdown();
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
        assertEquals("蓝牙初始化...\n设备搜索完毕,未找到设备", box.result.getText());
        assertEquals("取消", Phone.commands());
    }
}
