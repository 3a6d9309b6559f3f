/*
 * Key handler that turns phone keys into short command strings and hands each to
 * ClientBox.sendOperCommand. MoveFlag picks the mode: 0 sends mouse moves carrying the step code n
 * plus clicks, 1 sends single-letter direction codes, 2 sends "k" plus the digit for number keys;
 * the # key cycles 0, 1, 2, back to 0. paint draws the current step label and the last action
 * text, and each handled key updates those strings and calls repaint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ControlmouseCanvas extends Canvas {

    private ClientBox tForm;

    //鼠标移动的步长档位
    private int n = 1;
    /**
     * strJl and n change together on keys 1, 3 and 7 in mode 0; this label matches the starting n
     * of 1.
     */
    private String strJl = "移动鼠标3个像素";
    private String strMove ="";
    /**
     * Mode 0, 1 or 2 as described for the # key cycle.
     */
    private int MoveFlag = 0;

    private Command ReturnMain = new Command("返回", Command.SCREEN, 1);

    public ControlmouseCanvas(ClientBox tForm) {
        this.tForm = tForm;
    }
   
    public void paint(Graphics g) {
        //设置画刷颜色为白色
        g.setGrayScale(255);
        // Clears to white first, since a Canvas paint has no guaranteed background.
        g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
        //设置画刷颜色为黑色
        g.setGrayScale(0);
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        g.setFont(font);

        g.drawString("控制鼠标和键盘：", 1, 1, Graphics.TOP | Graphics.LEFT);
        //显示移动鼠标的相应信息
        g.drawString(strJl, 1, 1+font.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawString("发出命令", 1, 1+2*font.getHeight(), Graphics.TOP | Graphics.LEFT);
        //显示上一步操作的相应的内容
        g.drawString(strMove, 1, 1+3*font.getHeight(), Graphics.TOP | Graphics.LEFT);
    }


    protected void keyPressed(int keyCode) {

        //判断是否为"*"键
        if(keyCode==Canvas.KEY_STAR){
            // Sent in every mode; no return follows, so this key also goes through the game-action
            // switch below.
            tForm.sendOperCommand("t");
        }

        //判断是否为1键
        if (keyCode == Canvas.KEY_NUM1) {
            if(MoveFlag==2){
                strMove = "发出1号指令";
                tForm.sendOperCommand("k1");
            }else if(MoveFlag==0){
                // Keys 1, 3 and 7 set the step code n used by mode-0 move commands; mode 1 leaves
                // them without effect.
                n = 1;
                strJl = "移动鼠标3个像素";
            }
            repaint();
            return;
        }

        //判断是否为2键
        if (keyCode == Canvas.KEY_NUM2) {
            // Keys 2, 4, 5, 6 and 8 act only in mode 2; because every digit branch returns, no
            // digit key reaches the game-action switch, even where the device maps 2, 4, 6 or 8 to
            // directions.
            if(MoveFlag==2){
                strMove = "发出2号指令";
                tForm.sendOperCommand("k2");
            }
            else if(MoveFlag==0){
            }
            repaint();
            return;
        }

        //判断是否为3键
        if (keyCode == Canvas.KEY_NUM3) {
            if(MoveFlag==2){
                strMove = "发出3号指令";
                tForm.sendOperCommand("k3");
            }else if(MoveFlag==0){
                n = 3;
                strJl = "移动鼠标50个像素";
            }
            
            repaint();
            return;
        }

        //判断是否为4键
        if (keyCode == Canvas.KEY_NUM4) {
            if(MoveFlag==2){
                strMove = "发出4号指令";
                tForm.sendOperCommand("k4");
            }
            else if(MoveFlag==0){
            }
            repaint();
            return;
        }

        if (keyCode == Canvas.KEY_NUM5) {
            if(MoveFlag==2){
                strMove = "发出5号指令";
                tForm.sendOperCommand("k5");
            }
            else if(MoveFlag==0){}
            repaint();
            return;
        }

        
        if (keyCode == Canvas.KEY_NUM6) {
            if(MoveFlag==2){
                strMove = "发出6号指令";
                tForm.sendOperCommand("k6");
            }
            else if(MoveFlag==0){
            }
            repaint();
            return;
        }

//        判断是否为7
        if (keyCode == Canvas.KEY_NUM7) {
            if(MoveFlag==2){
                strMove = "发出7号指令";
                tForm.sendOperCommand("k7");
            }
            else if(MoveFlag==0){
                n = 7;
                strJl = "移动鼠标250个像素";
            }
            repaint();
            return;
        }

//        判断是否为8
        if (keyCode == Canvas.KEY_NUM8) {
            if(MoveFlag==2){
                strMove = "发出8号指令";
                tForm.sendOperCommand("k8");
            }
            else if(MoveFlag==0){
            }
            repaint();
            return;
        }

//        判断是否为9
        if (keyCode == Canvas.KEY_NUM9) {
            if(MoveFlag==2){
                strMove = "发出9号指令";
                tForm.sendOperCommand("k9");
            }
            else if(MoveFlag==0){
                // In mode 0, key 9 sends a left click code and key 0 a right click code.
                tForm.sendOperCommand("ml");
                strMove ="鼠标左键单击";
            }
            repaint();
            return;
        }

//      判断是否为0
        if (keyCode == Canvas.KEY_NUM0) {
            if(MoveFlag==2){
                strMove = "发出0号指令";
                tForm.sendOperCommand("k0");
            }
            else if(MoveFlag==0){
                tForm.sendOperCommand("mr");
                strMove ="鼠标右键单击";
            }
            repaint();
            return;
        }

//       判断是否为#键(35)
        if (keyCode == Canvas.KEY_POUND) {
            // Cycles the mode and shows the new mode's label; entering mode 0 clears the action
            // text.
            if(MoveFlag==0){
                MoveFlag = 1;
                strMove ="遥控鼠标自动运行";
            }
            else if(MoveFlag==1){
                strMove ="控制键盘";
                MoveFlag= 2;
            }else if(MoveFlag==2){
                MoveFlag = 0;
                strMove ="";
            }
            repaint();
            return;
        }

        // Arrow and fire keys are resolved through getGameAction so device-specific key codes map
        // to directions.
        switch (getGameAction(keyCode)) {

            case Canvas.UP:
                if(MoveFlag==0){
                    // Example: in mode 0 after pressing 3, UP sends "mu3"; in mode 1 it sends "s";
                    // in mode 2 arrows send nothing but still repaint.
                    tForm.sendOperCommand("mu"+n);
                    strMove ="鼠标向上移动";
                }
                else if(MoveFlag==1){
                    tForm.sendOperCommand("s");
                }
                repaint();
                break;
            case Canvas.DOWN:

                if(MoveFlag==0){
                    tForm.sendOperCommand("mo"+n);
                    strMove ="鼠标向下移动";
                }
                else if(MoveFlag==1){
                    tForm.sendOperCommand("x");
                }
                repaint();
                break;
            case Canvas.LEFT:
                if(MoveFlag==0){
                    tForm.sendOperCommand("me"+n);
                    strMove ="鼠标向左移动";
                }
                else if(MoveFlag==1){
                    tForm.sendOperCommand("z");
                }
                repaint();
                break;
            case Canvas.RIGHT:
                if(MoveFlag==0){
                    tForm.sendOperCommand("mg"+n);
                    strMove ="鼠标向右移动";
                }
                else if(MoveFlag==1){
                    tForm.sendOperCommand("y");
                }
                repaint();
                break;
            case Canvas.FIRE:
                // FIRE sends "md" whatever the mode.
                tForm.sendOperCommand("md");
                strMove ="鼠标左键双击";
                repaint();
                break;
        }
    }


}
