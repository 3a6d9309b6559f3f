// Stand-in for the desktop program that the phone drives, which is not in this repository.
// It offers the serial port service (UUID 0x1101) on the local Bluetooth device and prints each
// message it receives on a line of its own; it moves no mouse and presses no key.
// Run: java -cp <bluecove and bluecove-emu jars> stubs/DesktopReceiver.java
import java.io.DataInputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class DesktopReceiver {

    public static void main(String[] args) throws Exception {
        LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(
                "btspp://localhost:" + new UUID(0x1101) + ";name=DesktopReceiver");
        System.out.println("ready");
        while (true) {
            // The phone opens one connection for each message.
            StreamConnection conn = notifier.acceptAndOpen();
            try {
                DataInputStream in = conn.openDataInputStream();
                System.out.println(in.readUTF());
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                conn.close();
            }
        }
    }
}
