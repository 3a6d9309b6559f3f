import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * The phone of the tests: BlueCove's emulator server on a free port, and the MIDlet in
 * MicroEmulator's Headless host, driven through the commands and keys on its screen.
 */
class Phone {

    static int port;

    /** Starts the emulated Bluetooth that ClientBox and the stand-in share. */
    static void startBluetooth() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", "" + port);
        System.setProperty("java.rmi.server.hostname", "localhost");
        System.setProperty("java.awt.headless", "true");
        com.intel.bluetooth.emu.EmuServer.main(new String[] {"--port", "" + port});
    }

    /**
     * Starts the stubs/ stand-in for the desktop receiver in a JVM of its own, as the start script
     * joins them.
     */
    static Process receiver() throws Exception {
        String classPath = jarOf(LocalDevice.class) + File.pathSeparator + jarOf(com.intel.bluetooth.emu.EmuServer.class);
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath,
                "-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost",
                "-Dbluecove.emu.rmiRegistryPort=" + port, "-Djava.rmi.server.hostname=localhost",
                "stubs/DesktopReceiver.java").redirectError(ProcessBuilder.Redirect.INHERIT).start();
    }

    static String jarOf(Class c) throws Exception {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    /** What the receiver prints, once it has printed "ready". */
    static BufferedReader output(Process receiver) throws Exception {
        BufferedReader output = new BufferedReader(new InputStreamReader(receiver.getInputStream(), "UTF-8"));
        assertEquals("ready", output.readLine());
        return output;
    }

    /** The running MIDlet on its main list; a new one once the last has exited. */
    static BtRemoteControl midlet() throws Exception {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof BtRemoteControl)) {
            Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "BtRemoteControl"});
        }
        BtRemoteControl midlet = (BtRemoteControl) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> midlet.list != null);
        midlet.showMainMenu();
        waitUntilShown(midlet.list);
        return midlet;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    static void waitUntilShown(Displayable displayable) throws Exception {
        waitFor(() -> display().getCurrent() == displayable);
    }

    /** The labels of the commands on screen, in the order added. */
    static String commands() {
        String labels = "";
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            labels += " " + ((CommandUI) ui).getCommand().getLabel();
        }
        return labels.trim();
    }

    /** Gives the command with this label on screen to the current screen's listener. */
    static void press(String label) {
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, display().getCurrent());
                return;
            }
        }
        throw new AssertionError("no command " + label + " among " + commands());
    }

    static void keys(int... keyCodes) {
        for (int keyCode : keyCodes) {
            display().keyPressed(keyCode);
        }
    }

    /**
     * Selects 启动蓝牙 and gives back its ClientBox once the search thread has shown its last
     * message and removed the gauge.
     */
    static ClientBox search(BtRemoteControl midlet) throws Exception {
        display().commandAction(List.SELECT_COMMAND, midlet.list);
        ClientBox box = midlet.cb;
        waitFor(() -> box.size() == 1 && box.result.getText().length() > 0);
        return box;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        while (!condition.call()) {
            Thread.sleep(50);
        }
    }
}
