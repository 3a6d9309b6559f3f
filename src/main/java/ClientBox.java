/*
 * Form that finds nearby Bluetooth devices, searches each for the serial port service (UUID
 * 0x1101), then sends short text commands to the first service that accepts a connection. The
 * constructor starts run on a new thread; run starts the inquiry and waits on this object until
 * inquiryCompleted notifies, then starts one service search per device and waits again until
 * serviceSearchCompleted finds every transIDs entry set to -1. Found devices and service records
 * build up in the devices and records vectors, which commandAction, sendOperCommand and
 * accessService read later. The send, text and control commands are added only when at least one
 * record was found.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

//空白的客户端程序，在Menu命令下按选择键进入
public class ClientBox extends Form implements Runnable, CommandListener, DiscoveryListener {


    /**
     * Text entry screen capped at 50 characters; its contents go out with an "i" prefix when
     * sendTextCommand is chosen.
     */
    TextBox input = new TextBox(null, "", 50, TextField.ANY );

    /**
     * A new canvas is built each time the control command is chosen.
     */
    ControlmouseCanvas cmc = null;


    /**
     * Running log at form index 0; showInfo appends lines to it.
     */
    StringItem result = new StringItem("结果:", "");

    // 蓝牙设备搜索代理
    private DiscoveryAgent discoveryAgent;

    // 串口服务的UUID
    private static final UUID SERIAL_PORT_UUID = new UUID(0x1101);

    // 定义连接URL
    String url;

    // 存储发现的远程蓝牙设备的向量
    Vector devices = new Vector();
    // 存储发现的远程服务
    Vector records = new Vector();

    /**
     * Holds one transaction ID per device, at the same index as in devices. An entry is set to -1
     * once its service search completes or fails to start.
     */
    int[] transIDs;

    /**
     * Owner used as the Display key and to return to the main menu.
     */
    BtRemoteControl midlet;

    private Command sendTestCommand = new Command("发送测试",Command.SCREEN, 1);
    private Command startInputBoxCom = new Command("文字输入",Command.SCREEN, 1);
    private Command sendTextCommand = new Command("发送文字", Command.SCREEN, 1);
    private Command ControlMouseCommand = new Command("控制鼠标和键盘", Command.SCREEN, 1);
    private Command ReturnMain = new Command("返回", Command.SCREEN, 1);
    private Command ReturnClientBox = new Command("返回", Command.SCREEN, 1);


    //显示命令消息
    public String strCom =null;

    //发送消息的流
    DataOutputStream dos = null;

    /**
     * conn and dos hold an open connection only while accessService runs; both are reset to null
     * after every send or failure.
     */
    StreamConnection conn = null;


    public ClientBox(BtRemoteControl midlet) {
        super("");
        this.midlet = midlet;
        append(result);
        addCommand(new Command("取消", Command.CANCEL, 1));
        setCommandListener(this);
        // The search runs off the UI thread so the form and its cancel command stay responsive.
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * 该方法是客户端进行蓝牙通信的主要方法
     */
    public synchronized void run() {

        // The gauge sits at index 1 after result; each exit path below calls delete(1) to remove
        // it.
        append(new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
        showInfo("蓝牙初始化...");
        // 首先初始化蓝牙适配器
        boolean initialized = true;
        try {
            // Any failure to get the local device or its agent ends the run with a message.
            discoveryAgent = LocalDevice.getLocalDevice().getDiscoveryAgent();
        } catch (Exception e) {
            e.printStackTrace();
            initialized = false;
        }
        if (!initialized) {
            showInfo("蓝牙不可用");
            // 删除蓝牙搜索界面上的进度条
            delete(1);
            return;
        }
        // 开始进行设备搜索
        try {
            // GIAC asks for devices in general discoverable mode; each one found arrives through
            // deviceDiscovered.
            discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
        } catch (BluetoothStateException e) {
            e.printStackTrace();
            showInfo("蓝牙不可用");
            // 删除蓝牙搜索界面上的进度条
            delete(1);
            return;
        }
        // 设备搜索请求发送完毕,等待设备搜索完毕
        try {
            // wait releases this object's lock, which inquiryCompleted needs to notify; because
            // run holds the lock from its start, that notify cannot happen before this wait
            // begins.
            wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 设备搜索完毕,判断搜索结果是否为空
        if (devices.size() == 0) {
            showInfo("设备搜索完毕,未找到设备");
            // 删除蓝牙搜索界面上的进度条
            delete(1);
        } else {
            showInfo("设备搜索完毕,共找到" + devices.size() + "个设备,开始搜索服务");
            // One slot per device, index-aligned with devices, so serviceSearchCompleted can tell
            // when every search has ended.
            transIDs = new int[devices.size()];
            // 搜索附近蓝牙设备上的串口服务
            boolean searching = false;
            for (int i = 0; i < devices.size(); i++) {
                RemoteDevice device = (RemoteDevice) devices.elementAt(i);
                try {
                    // A null attribute set asks only for default attributes; each search reports
                    // through servicesDiscovered and ends with serviceSearchCompleted for the
                    // returned ID.
                    transIDs[i] = discoveryAgent.searchServices(null, new UUID[]{
                                SERIAL_PORT_UUID
                            }, device, this);
                    searching = true;
                } catch (BluetoothStateException e) {
                    // 未能开始的搜索视为已完成
                    transIDs[i] = -1;
                }
            }
            // 服务搜索请求发送完毕,等待服务搜索完毕
            try {
                // If no search started, no completion callback will come and waiting would block
                // forever, so the run goes straight to the results.
                if (searching) {
                    wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 服务搜索完毕,判断获取到的服务是否可用
            showInfo("服务搜索完毕,共找到" + records.size() + "个串口通信服务,准备发送数据");
            // 找到服务后添加操作命令
            if (records.size() > 0) {
                addCommand(sendTestCommand);
                addCommand(startInputBoxCom);
                addCommand(ControlMouseCommand);
            }
            // 删除蓝牙搜索界面上的进度条
            delete(1);
        }

    }

    /**
     * Handles commands from this form, the text box and the control canvas, which all register
     * this object as listener; commands are matched by identity.
     */
    public void commandAction(Command command, Displayable displayable) {
        // 按取消退出
        if (command.getCommandType() == Command.CANCEL) {
            midlet.showMainMenu();
        }

        //发送测试命令的反应
        if (command == sendTestCommand) {
            boolean sent = false;
            // Records are tried in discovery order and the loop stops at the first send that
            // succeeds; if all fail, nothing is reported.
            for (int i = 0; i < records.size(); i++) {
                sent = accessService((ServiceRecord) records.elementAt(i), "test");
                if (sent)
                    break;
            }
        }

        //显示输入文本框
        if (command == startInputBoxCom) {
            input.addCommand(sendTextCommand);
            input.addCommand(ReturnMain);
            input.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(input);
        }

        //发送输入文本框中的内容
        if (command == sendTextCommand) {
            boolean sent = false;
            for (int i = 0; i < records.size(); i++) {
                // With input "abc" the string sent is "iabc".
                sent = accessService((ServiceRecord) records.elementAt(i), "i"+input.getString());
                if (sent)
                    break;
            }
        }

        //返回主界面
        if (command == ReturnMain) {
            Display.getDisplay(midlet).setCurrent(this);
        }

        //操作鼠标和键盘
        if (command == ControlMouseCommand) {
            cmc = new ControlmouseCanvas(this);
            cmc.addCommand(ReturnClientBox);
            cmc.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(cmc);
        }

        //返回
        if (command == ReturnClientBox) {
            Display.getDisplay(midlet).setCurrent(this);
        }

    }


    /**
     * 向指定的服务发送信息
     * @return false表示没有连接成功，true表示发送成功
     */
    private boolean accessService(ServiceRecord sr, String str) {
        try {
            // 建立连接
            url = sr.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
            // A new connection is opened and closed for every message, so each command costs a
            // full connect.
            conn = (StreamConnection) Connector.open(url);

            //建立输出流
            dos = conn.openDataOutputStream();           //输出流定义为前面定义的全局对象

            //发送信息
            dos.writeUTF(str);

            //关闭连接
            dos.close();
            conn.close();
            conn = null;
            dos = null;
            return true;
        } catch (IOException ex) {
            //出现异常，则表明没有连接成功，关闭已打开的连接和流
            try {
                // Cleanup errors are ignored; the caller only sees false and moves on to the next
                // record.
                if (conn != null) conn.close();
                if (dos != null) dos.close();
            } catch (IOException e) {
            }
            conn = null;
            dos = null;
            return false;
        }
    }

    /**
     * 用于发送按键操作时的信号
     */
    public void sendOperCommand(String str) {

        // Same first-success loop as the test and text commands; it runs on the caller's thread
        // and returns only after a send succeeds or every record fails.
        for (int i = 0; i < records.size(); i++) {
            boolean sent = accessService((ServiceRecord) records.elementAt(i), str);
            if (sent)
                break;
        }
    }


    /**
     * 重新显示客户端界面
     */
    public void showMainBox() {
        //恢复控制对象
        Display.getDisplay(midlet).setCurrent(this);
    }

    
    
    // 显示程序执行的结果信息
    private void showInfo(String message) {
        // A newline is added only when text already exists, so the first message has no leading
        // blank line.
        StringBuffer text = new StringBuffer(result.getText());
        if (text.length() > 0) {
            text.append("\n");
        }
        text.append(message);
        result.setText(text.toString());
    }

    /**
     * 当有设备被找到的时候，deviceDiscovered回调函数被执行，并向devices容器中添加找到的设备，
     * 若devices容器为空，则搜索不到设备
     *
     * @param btDevice
     * @param device
     */
    public void deviceDiscovered(RemoteDevice btDevice, DeviceClass device) {
        // Vector.indexOf compares with equals, so a device reported twice in one inquiry is stored
        // once.
        if (devices.indexOf(btDevice) == -1) {
            devices.addElement(btDevice);
        }
    }

    public void inquiryCompleted(int discType) {
        //设备搜索结束，唤醒等待的线程
        synchronized (this) {
            notify();
        }
    }

    public void servicesDiscovered(int transID, ServiceRecord[] serviceRecord) {
        // 保存找到的服务记录
        for (int i = 0; i < serviceRecord.length; i++) {
            // Records from all devices go into one vector with no per-device grouping.
            records.addElement(serviceRecord[i]);
        }
    }

    public synchronized void serviceSearchCompleted(int transID, int respCode) {

        // 将已完成搜索的transID标记为-1
        for (int i = 0; i < transIDs.length; i++) {
            // Only the first slot holding this ID is cleared.
            if (transIDs[i] == transID) {
                transIDs[i] = -1;
                break;
            }
        }

        // 遍历transIDs
        boolean allCompleted = true;
        // Example: with three devices where the second search failed to start (-1), the wait ends
        // only after completions for the first and third IDs arrive.
        for (int i = 0; i < transIDs.length; i++) {
            if (transIDs[i] != -1) {
                allCompleted = false;
                break;
            }
        }

        // 如果都搜索完了，则唤醒相关的线程继续执行
        if (allCompleted) {
            notify();
        }

    }
}
