/*
 * Shows one speech bubble or choice box at a time, held in the static current field and reached
 * through static dispatch and render methods that do nothing while none is showing. Types 0 and 1
 * show scrolling text with an optional speaker name and face. The box sits beside the speaker's
 * unit, with a tail, when that unit is on screen, and at the bottom otherwise. Type 2 shows a list
 * of choices. Keys or touch positions drive it, and closing advances the battle script and clears
 * current.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.Log;
import app.core.ResourceLoader;
import drawing.CanvasImage;
import drawing.Graphics;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatBubble
{
  private static ChatBubble current;
  private ControlPad frame;
  private int padding = 20;
  private byte type;
  private int bubbleX;
  private int bubbleY;
  private int bubbleWidth;
  private int bubbleHeight;
  private MenuWidget content;
  private CanvasImage faceImage;
  private short speakerId;
  private String speakerLabel;
  private CanvasImage tailImage;
  private byte tailDirection;
  private int speakerScreenX;
  private int speakerScreenY;
  private int tailAnchor;
  private boolean hasTail;
  private ScrollText textBox;
  /**
   * Counts confirm presses made after the text has fully scrolled; the bubble closes on the second
   * one.
   */
  int dismissCount;
  /**
   * Counts confirm presses in a choice box; it starts at 0, so the first press already reaches the
   * limit of 1.
   */
  int confirmCount;
  
  private ChatBubble(byte dialogType, String[] lines)
  {
    if (ResourceLoader.getLanguage().equals("ru")) 
    {
      CommonUtil.useFontE();
    } 
    else 
    {
      CommonUtil.useFontC();
    }
    dismissCount = 0;
    // Drops the game screen's pressed-key state as the bubble opens.
    GameScreen.instance.pressedKeys = null;
    type = dialogType;
    if ((dialogType == 0) || (dialogType == 1))
    {
      String str = lines[0];
      // 可选前缀 "数字." 为说话者ID
      Matcher matcher = Pattern.compile("^(\\d+\\.)(.+$)").matcher(str == null ? "" : str);
      String speaker = null;
      if (matcher.find()) 
      {
        if (matcher.groupCount() >= 2) 
        {
          speaker = matcher.group(1);
          str = matcher.group(2);
        } 
        else 
        {
          str = matcher.group(1);
        }
      }
      speakerId = 0;
      if (speaker != null) 
      {
        // Strips the trailing dot, so "12." gives speaker id 12; without a prefix the id stays 0.
        speakerId = CommonUtil.parseShort(speaker.substring(0, speaker.indexOf(".")));
      }
      // A name, a level suffix and a face are added only when the id maps to a role; level 3, for
      // example, gives "Name(lV3)".
      if (RoleRepository.getRole(speakerId) != null) 
      {
        speakerLabel = (RoleRepository.getRoleName(speakerId));
        int level = WeaponManager.getLevelProgress(speakerId);
        if (level > 0) 
        {
          speakerLabel += "(lV" + level + ")";
        }
        short i = CommonUtil.indexOfShort(GameDataLoader.faceIds, speakerId);
        // A face is loaded only when the id appears in faceIds and its matching faceNames entry is
        // non-empty.
        if ((i >= 0) && !GameDataLoader.faceNames[i].equals("")) 
        {
          faceImage = ViewUtil.loadImageIfMissing(null, "/face/" + GameDataLoader.faceNames[i], 0, true);
        }
      }
      if (str != null)
      {
        BattleActor speakerMech = GameScreen2.findItemById(speakerId);
        int[] cameraPos = speakerMech != null ? BattleScene.getCameraPos() : null;
        // The tail layout is used only when the speaker's unit lies inside the camera view, from
        // cameraPos to cameraPos plus the screen size on each axis.
        if ((speakerMech != null) && (speakerMech.posX >= cameraPos[0]) && (speakerMech.posX <= cameraPos[0] + Screen.width) && (speakerMech.posY >= cameraPos[1]) && (speakerMech.posY <= cameraPos[1] + Screen.height))
        {
          bubbleHeight = (CommonUtil.getMode() * 2 + 10);
          bubbleY = 0;
          bubbleX = (padding + 15);
          // With padding 20 and the default width of 640, bubbleX is 35 and the width is 570.
          bubbleWidth = (Screen.width - bubbleX * 2);
          speakerScreenX = BattleScene.toLocalX((int)speakerMech.posX);
          speakerScreenY = BattleScene.toLocalY(speakerMech.getTopY());
          if (type == 0) 
          {
            tailImage = ViewUtil.loadImageIfMissing(null, "/sys/chatcor.png", 1, true);
          } 
          else if (type == 1) 
          {
            tailImage = ViewUtil.loadImageIfMissing(null, "/sys/chatcor2.png", 1, true);
          }
          // Without a face, the bubble's own height is the room the bubble needs above the tail.
          int faceHeight = faceImage != null ? faceImage.getHeight() : bubbleHeight;
          // Speakers on the left half use directions 1 and 3, and those on the right use 0 and 2.
          // The first of each pair puts the bubble above the tail when faceHeight fits above it;
          // the second puts it below.
          if (speakerScreenX <= Screen.width / 2) 
          {
            if (speakerScreenY - tailImage.getHeight() / 2 >= faceHeight)
            {
              tailDirection = 1;
              tailAnchor = 17 + 16;
              // Places the bubble so its bottom edge overlaps the tail's top edge by one pixel.
              bubbleY = ((short)(speakerScreenY - tailImage.getHeight() / 2 - bubbleHeight + 1));
            }
            else 
            {
              tailDirection = 3;
              tailAnchor = 8 + 1;
              // For a bubble below, the tail point moves down by half of the sprite's oriented
              // frame value at index 3, and the bubble starts one pixel above the tail's lower
              // edge.
              speakerScreenY += speakerMech.sprite.getOrientedFrameData()[3] / 2;
              bubbleY = ((short)(speakerScreenY + tailImage.getHeight() / 2 - 1));
            }
          } 
          else if (speakerScreenY - tailImage.getHeight() / 2 >= faceHeight) 
          {
            tailDirection = 0;
            tailAnchor = 0x24;
            bubbleY = ((short)(speakerScreenY - tailImage.getHeight() / 2 - bubbleHeight + 1));
          } 
          else 
          {
            tailDirection = 2;
            tailAnchor = 12;
            speakerScreenY += speakerMech.sprite.getOrientedFrameData()[3] / 2;
            bubbleY = ((short)(speakerScreenY + tailImage.getHeight() / 2 - 1));
          }
          hasTail = true;
          // tailAnchor goes both to the frame and, in render, to drawTransformed as its last
          // argument.
          frame = new ControlPad(1, bubbleX, bubbleY, bubbleWidth, bubbleHeight, tailAnchor);
        }
        else
        {
          // The bottom bubble has one more text row than the tail bubble and sits 3 pixels above
          // the screen's lower edge.
          bubbleHeight = ((short)(CommonUtil.getMode() * 3 + 10));
          bubbleY = ((short)(Screen.height - bubbleHeight - 3));
          bubbleX = (padding + 3);
          bubbleWidth = ((short)(Screen.width - bubbleX * 2));
          hasTail = false;
          frame = new ControlPad(1, bubbleX, bubbleY, bubbleWidth, bubbleHeight, 17 + 1);
        }
        StringBuffer buffer = new StringBuffer();
        if (speakerLabel != null) 
        {
          // The speaker label is wrapped in ScrollText markup and followed by a full-width colon
          // before the line text.
          buffer.append("<0xffff00" + speakerLabel + ">：");
        }
        buffer.append(str);
        // A face's width shifts the text box right and narrows it, so the text clears the face
        // that render draws at the bubble's lower left.
        byte i = faceImage != null ? (byte)faceImage.getWidth() : 0;
        textBox = new ScrollText((byte)3, bubbleX + i + 5, bubbleY, bubbleWidth - i - 10, bubbleHeight, 5);
        textBox.addAutoScroll(buffer.toString(), "|", 9, 16448250, 1251875);
        // Types 0 and 1 differ only in their tail image, so both are handled as type 0 from here
        // on.
        type = 0;
      } 
      else
      {
        Log.debugLog("对话内容为空！");
        // close sets current to null before show assigns the new instance, which is why show
        // checks frame afterward.
        close();
      }
    } 
    else if (type == 2)
    {
      // Each choice takes getMode() plus 4 pixels, with 10 more for margins, and the box is
      // centred vertically.
      bubbleHeight = ((short)((CommonUtil.getMode() + 4) * lines.length + 10));
      bubbleY = ((short)(Screen.height / 2 - bubbleHeight / 2));
      bubbleX = 100;
      bubbleWidth = ((short)(Screen.width - bubbleX * 2));
      content = new MenuWidget((byte)0, bubbleX + 5, bubbleY + 5, bubbleWidth - 10, bubbleHeight - 10, 2, CommonUtil.getMode(), 10);
      content.addItems(lines);
      type = 2;
      frame = new ControlPad(2, bubbleX, bubbleY, bubbleWidth, bubbleHeight, 17 + 1);
      // Pad mode stays on for the choice box and is turned off once a choice is confirmed.
      GamepadListener.getInstance().setPadMode(true);
    }
  }
  
  public static void show(byte dialogType, String[] lines)
  {
    current = new ChatBubble(dialogType, lines);
    // Any type other than 0, 1 or 2 also leaves frame null.
    if (current.frame == null)
    {
      // The bubble closed itself while being built, so it is not kept.
      current = null;
    }
  }
  
  public static void close()
  {
    // The script advances before current is cleared; a choice is recorded before this call so the
    // script sees it.
    GameScreen.instance.battleScreen.world.nextStep(3, 24);
    current = null;
  }
  
  public static ChatBubble getInstance()
  {
    return current;
  }
  
  public static boolean isShowing()
  {
    return current != null;
  }
  
  private void handleTextKey(int key)
  {
    // Only keys 8 and 10 reach the text box, and only for text bubbles whose frame has finished.
    if ((frame.isFinished()) && (type == 0) && ((key == 8) || (key == 10))) 
    {
      textBox.onKey(key);
    }
  }
  
  public static void dispatchTextKey(int key)
  {
    if (current != null) 
    {
      current.handleTextKey(key);
    }
  }
  
  private void handleDialogKey(int key)
  {
    if (frame.isFinished()) 
    {
      if (type == 0)
      {
        if (((key == 8) || (key == 10)) && (textBox.isFinished()))
        {
          dismissCount += 1;
          if (dismissCount >= 2) 
          {
            close();
          }
        }
      }
      else if (type == 2) 
      {
        // Keys 6 and 1 move the selection; 10 and 8 confirm it.
        if ((key == 6) || (key == 1))
        {
          content.handleKey(key, true);
        }
        else if (((key == 10) || (key == 8)) && (++confirmCount >= 1))
        {
          ScriptRunner scriptRunner = GameScreen.instance.battleScreen.world;
          if (scriptRunner != null) 
          {
            scriptRunner.addChoice(content.getSelectedName());
          }
          close();
          GamepadListener.getInstance().setPadMode(false);
        }
      }
    }
  }
  
  public static void dispatchDialogKey(int key)
  {
    if (current != null) 
    {
      current.handleDialogKey(key);
    }
  }
  
  private void render(Graphics g)
  {
    if (ResourceLoader.getLanguage().equals("ru")) 
    {
      CommonUtil.useFontE();
    } 
    else 
    {
      CommonUtil.useFontC();
    }
    // The frame is drawn every time, but the content appears only once the frame reports finished.
    frame.draw(g);
    if (frame.isFinished()) 
    {
      if (type == 0)
      {
        textBox.render(g);
        if (hasTail) 
        {
          // The tail image is transformed by tailDirection around its centre and drawn at the
          // speaker's screen point.
          g.drawTransformed(tailImage, tailImage.getWidth() / 2, tailImage.getHeight() / 2, tailDirection, speakerScreenX, speakerScreenY, tailAnchor);
        }
        if (faceImage != null) 
        {
          g.drawImage(faceImage, bubbleX + 1, bubbleY + bubbleHeight - 1, 17 + 16);
        }
      }
      else if (type == 2) 
      {
        content.paint(g);
      }
    }
    // Restores font C so later drawing is not left on font E.
    CommonUtil.useFontC();
  }
  
  public static void renderCurrent(Graphics g)
  {
    if (current != null) 
    {
      current.render(g);
    }
  }
  
  public void onPress(int x, int y)
  {
    // For text, a press counts as confirm key 8; for choices, it counts only when handlePress
    // returns 2 or 3.
    if (type == 0) 
    {
      handleDialogKey(8);
    }
    else if (type == 2)
    {
      byte b = content.handlePress(x, y);
      if ((b == 2) || (b == 3)) 
      {
        handleDialogKey(8);
      }
    }
  }
  
  public void onMove(int x, int y)
  {
    if (type == 2) 
    {
      // Dragging updates the highlighted choice; the result of handlePress is ignored.
      content.handlePress(x, y);
    }
  }
  
  public void onTap(int x, int y)
  {
    if (type == 0) 
    {
      // A tap feeds key 8 to the text box, while a press counts toward dismissal.
      dispatchTextKey(8);
    }
  }
  
  public void onRelease(int x, int y) {}
}
