package watchdata.watchsafe;

import java.awt.Color;

//界面布局常量类
public interface SwingConstants {
  //(初始化、改名、设置PIN/PUK)--->对话框通用属性
  int SWING_DIALOG_HEIGHT = 160; //对话框高度
  /**
   * Every field here is implicitly public static final. The int values are compile-time constants
   * copied into each class that reads them, so a changed value takes effect only after those
   * classes are rebuilt.
   */
  int SWING_DIALOG_LENGTH = 440; //对话框长度
  int SWING_CONTENT_X = 20; //内容横坐标 20
  int SWING_CONTENT_Y = 25; //内容纵坐标 25

  int SWING_LABEL_LENGTH = 180; //标签长度
  int SWING_LABEL_HEIGHT = 20; //标签高度
  int SWING_INPUT_LENGTH = 210; //输入标签长度
  int SWING_INPUT_HEIGHT = 20; //输入标签高度
  int SWING_CONTENT_SPACE = 50; //内容间距
  int SWING_BUTTON_LENGTH = 100; //按钮长度
  int SWING_BUTTON_HEIGHT = 25; //按钮高度
  int SWING_BUTTON_UP_SPACE = 10; //按钮上方间距

  //解锁--->界面布局常量定义
  int SWING_UNLOCKPIN_X = 20; //内容横坐标
  int SWING_UNLOCKPIN_Y = 25; //内容纵坐标
  int SWING_UNLOCKPIN_DIALOG_LENGTH = 330; //对话框长度
  int SWING_UNLOCKPIN_DIALOG_HEIGHT = 200; //对话框高度

  int SWING_UNLOCKPIN_LABEL_LENGTH = 100; //标签长度
  int SWING_UNLOCKPIN_LABEL_HEIGHT = 20; //标签高度
  int SWING_UNLOCKPIN_INPUT_LENGTH = 170; //输入标签长度
  int SWING_UNLOCKPIN_INPUT_HEIGHT = 20; //输入标签高度
  int SWING_UNLOCKPIN_MESSAGELABEL = 400; //消息标签长度

  //改名--->界面布局常量定义
  int SWING_RENAME_X = 20; //内容横坐标
  int SWING_RENAME_Y = 25; //内容纵坐标
  int SWING_RENAME_DIALOG_LENGTH = 460; //对话框长度
  int SWING_RENAME_DIALOG_HEIGHT = 130; //对话框高度

  int SWING_RENAME_LABEL_LENGTH = 220; //标签长度
  int SWING_RENAME_lABEL_HEIGHT = 20; //标签高度
  int SWING_RENAME_INPUT_LENGTH = 170; //输入标签长度
  int SWING_RENAME_INPUT_HEIGHT = 20; //输入标签高度

  //设置PIN/PUK--->界面布局常量定义
  int SWING_SETPIN_DIALOG_LENGTH = 320; //对话框长度
  /**
   * SetPin's content ends at y = 192 (buttons at 167 plus 25). This height leaves room for that
   * plus the title bar.
   */
  int SWING_SETPIN_DIALOG_HEIGHT = 230; //对话框高度

  /**
   * SetPin uses these as the left column and the first row's top; its rows then step by 30.
   */
  int SWING_SETPIN_X = 20; //内容横坐标
  int SWING_SETPIN_Y = 25; //内容纵坐标
  int SWING_SETPIN_LABEL_LENGTH = 100; //标签长度
  int SWING_SETPIN_LABEL_LENGTH_LONG = 300; //标签长度
  int SWING_SETPIN_LABEL_HEIGHT = 20; //标签高度
  int SWING_SETPIN_INPUT_LENGTH = 170; //输入标签长度
  /**
   * The spelling is part of the name and is referenced as written.
   */
  int SWING_SETPIN_INPUT_HEIGTH = 20; //输入标签高度
  int SWING_SETPIN_CONTENT_SPACE = 10; //内容间距
  int SWING_SETPIN_BUTTON_UP_SPACE = 20; //按钮上方间距

  //初始化--->界面布局常量定义
  int SWING_INITTOKEN_DIALOG_LENGTH = 400; //对话框长度
  int SWING_INITTOKEN_DIALOG_HEIGHT = 520; //对话框高度
  int SWING_INITTOKEN_BODER_LENGTH = 390; //Boder长度
  int SWING_INITTOKEN_BODER_HEIGHT = 170; //Boder高度

  int SWING_INITTOKEN_LABEL_LENGTH = 250; //标签长度
  int SWING_INITTOKEN_LABEL_LENGTH_LONG = 300; //标签长度
  int SWING_INITTOKEN_LABEL_HEIGHT = 20; //标签高度
  int SWING_INITTOKEN_INPUT_LENGTH = 100; //输入标签长度
  int SWING_INITTOKEN_INPUT_HEIGHT = 20; //输入标签高度

  int SWING_INITTOKEN_X = 20; //内容横坐标
  int SWING_INITTOKEN_Y = 25; //内容纵坐标
  /**
   * A shared Color instance; Color is immutable, so every dialog can use it.
   */
  Color SWING_INITTOKEN_SPINNER_FONT_COLOR = Color.GRAY; //输入框文字颜色
  int SWING_INITTOKEN_BUTTONPANEL_HEIGHT = 100; //按钮面板高度
  int SWING_INITTOKEN_BUTTONPANEL_Y = 170; //按钮面板Y坐标

  //获取密码--->界面布局常量定义
  int SWING_GETPWD_X = 20; //内容横坐标 20
  int SWING_GETPWD_Y = 25; //内容纵坐标 25

  int SWING_GETPWD_LABEL_LENGTH = 120; //标签长度
  int SWING_GETPWD_LABEL_HEIGHT = 20; //标签高度
  int SWING_GETPWD_INPUT_LENGTH = 170; //输入标签长度
  int SWING_GETPWD_INPUT_HEIGHT = 20; //输入标签高度

  int SWING_GETPWD_DIALOG_LENGTH = 350; //对话框长度
  int SWING_GETPWD_DIALOG_HEIGHT = 150; //对话框高度

  //获取文件路径--->界面布局常量定义
  int SWING_GETFILE_DIALOG_LENGTH = 320; //对话框长度
  int SWING_GETFILE_DIALOG_HEIGHT = 150; //对话框高度

  int SWING_GETFILE_LABEL_LENGTH = 180; //标签长度
  int SWING_GETFILE_LABEL_HEIGHT = 20; //标签高度
  int SWING_GETFILE_INPUT_LENGTH = 230; //输入标签长度
  int SWING_GETFILE_INPUT_HEIGHT = 20; //输入标签高度
  int SWING_GETFILE_CHOOSE_BUTTON_LENGTH = 40; //选取按钮长度
  int SWING_GETFILE_CHOOSE_BUTTON_HEIGHT = 20; //选取按钮高度
  int SWING_GETFILE_X = 20; //内容横坐标
  int SWING_GETFILE_Y = 20; //内容纵坐标

  //重置--->界面布局常量定义
  int SWING_WARNING_DIALOG_LENGTH = 640; //对话框长度
  int SWING_WARNING_DIALOG_HEIGHT = 230; //对话框高度
  int SWING_WARNING_QUESTION_X = 20; //问题内容横坐标
  int SWING_WARNING_QUESTION_Y = 25; //问题内容纵坐标
  int SWING_WARNING_LABEL_LENGTH = 600; //标签长度
  int SWING_WARNING_LABEL_HEIGHT = 20; //标签高度

  int SWING_WARNING_LABEL_FIRST_X = 25; //警告信息横坐标
  int SWING_WARNING_LABEL_FIRST_Y = 45; //警告信息纵坐标
  int SWING_WARNING_LABEL_FIRST_LEGNTH = 600; //警告信息长度
  int SWING_WARNING_LABEL_FIRST_HEIGHT = 80; //警告信息高度

  int SWING_WARNING_LABEL_SECOND_X = 25; //警告信息横坐标
  int SWING_WARNING_LABEL_SECOND_Y = 115; //警告信息纵坐标
  int SWING_WARNING_LABEL_SECOND_LENGTH = 600; //警告信息长度
  int SWING_WARNING_LABEL_SECOND_HEIGHT = 20; //警告信息高度

  int SWING_WARNING_BUTTON_LENGTH = 120; //按钮长度
  int SWING_WARNING_BUTTON_HEIGHT = 25; //按钮高度
  int SWING_WARNING_CANCELBUTTON_X = 25; //取消按钮横坐标
  int SWING_WARNING_CANCELBUTTON_Y = 160; //取消按钮纵坐标
  int SWING_WARNING_OKBUTTON_X = 490; //确定按钮横坐标
  int SWING_WARNING_OKBUTTON_Y = 160; //确定按钮纵坐标
}
