/*
 * Entry MIDlet that shows a one-entry start menu; choosing that entry builds a ClientBox, which
 * runs the Bluetooth search on its own thread, and the exit command ends the MIDlet. ClientBox
 * calls showMainMenu to come back to this list, and showString shows a timed pop-up over whatever
 * screen is current.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class BtRemoteControl extends MIDlet implements CommandListener {

    //程序的列表框
    List list;
    //处理蓝牙连接的类
    ClientBox cb;

    Command exitCommand = null;

    protected void startApp() throws MIDletStateChangeException {
        // IMPLICIT list: selecting the entry fires List.SELECT_COMMAND straight to commandAction
        // instead of only marking it.
        list = new List("蓝牙遥控器", List.IMPLICIT);
        exitCommand = new Command("退出程序", Command.EXIT, 1);
        list.append("启动蓝牙", null);
        list.addCommand(exitCommand);
        list.setCommandListener(this);
        Display.getDisplay(this).setCurrent(list);
    }

    /**
     * 程序被暂停时调用
     */
    protected void pauseApp() {

    }

    public void destroyApp(boolean unconditional) {

    }


    /**
     * 返回到程序的主菜单界面
     */
    public void showMainMenu() {
        Display.getDisplay(this).setCurrent(list);
    }

    /**
     * 用于显示程序的信息
     * @param str
     */
    public void showString(String str) {
        // The screen current at call time is captured so the alert falls back to it after its 2000
        // ms timeout, rather than to a fixed screen.
        Displayable d = Display.getDisplay(this).getCurrent();
        Alert a = new Alert(null, str, null, AlertType.INFO);         //弹出对话框
        a.setTimeout(2000);
        Display.getDisplay(this).setCurrent(a, d);
    }


    /**
     * 对命令的响应
     * @param command
     * @param displayable
     */
    public void commandAction(Command command, Displayable displayable) {

        if (command == List.SELECT_COMMAND) {
            // The list holds a single entry at index 0, so selecting it passes this test.
            if (((List)displayable).getSelectedIndex() != 1) {
                //静态的蓝牙通信程序
                cb = null;
                System.gc();
                // Each new ClientBox starts its own search thread in its constructor, so every
                // selection begins a fresh device and service search.
                cb = new ClientBox(this);
                Display.getDisplay(this).setCurrent(cb);
            }

        }

        if (command == exitCommand) {
            // 退出程序
            destroyApp(false);
            // destroyApp is called by hand first because the platform does not call it after
            // notifyDestroyed.
            notifyDestroyed();
        }
    }
}
