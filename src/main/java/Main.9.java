import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements PlayerListener, Runnable {
   protected Graphics graphics;
   protected int width;
   protected int height;
   private int lastSelection;
   private int lastPicked = -1;
   private int lastIndex = -1;
   protected int soundLevel = 1;
   private RefreshTask refreshTask;
   private final int[] keyTable = new int[482];
   protected final byte[] dataBuffer = new byte[17938];
   private static final int tagCode = fourCC("");
   private static Font[] fonts = new Font[2];
   private long frameCounter;
   private long startTime;
   private long elapsed;
   private long deltaTime;
   protected Stopwatch engine = new Stopwatch(StageController.getTicker());
   private static final byte[] latinBytes = toLatin1Bytes("");
   private static final byte[] scratch = new byte[782];
   private static int sharedCounter;
   int score;
   int stage;
   int turn;
   int turns;
   int premium;
   private volatile int state = 0;
   private int pendingState = 0;
   String statusText;
   boolean active;
   private boolean initialized;
   protected boolean synced;
   private int syncAttempts = 0;
   private int selection;
   private int[] slots = new int[7];
   int[] costs = new int[5];
   boolean loaded;
   private boolean visible;
   boolean quit;
   public static int mode;
   public static int option;
   private int keyCount = 0;
   private int scrollOffset = 0;
   private int cursor = 0;
   private int retries = 3;
   static final String[] strings;
   private int itemCount;
   private int itemIndex;
   private static final int baseValue;
   private static boolean initDone;
   private static boolean showBackdrop;
   private int levelCount = 3;
   private int phase = 0;
   private int hits = 0;
   private int bonus = 0;
   private int misses = 0;
   private int[] shot = new int[5];
   private int progress;
   private int[] codes = new int[5];
   private int[] tokenX = new int[10];
   private int[] tokenY = new int[10];
   private int[] tokenKind = new int[10];
   private int[] tokenTime = new int[10];
   private int tokenCount;
   private int style = 2;
   private int speed = 2;
   private int revealHeight = 0;
   private int timerValue = 0;
   private int[] cardY = new int[5];
   private int[] stars = new int[10];
   private int hitAt;
   private boolean bossMode;
   private int aimX;
   private int aimY;
   private int aimScale;
   private int delay;
   private String hitMessage;
   boolean enabled = false;
   int weight;
   private boolean[] flags = new boolean[7];
   private int flagTimer;
   boolean flagRepeated;

   private final void prepareTokens(int type) {
      int count = 0;
      int variance = randomBelow(10);
      switch (type) {
         case 1:
            variance = 5 + randomBelow(5);
            count = 5;
            break;
         case 2:
         case 3:
         case 5:
         case 6:
         case 8:
         case 9:
         case 11:
         default:
            break;
         case 4:
            count = 1;
            break;
         case 7:
            for(int i = 0; i < 5; ++i) {
               if (this.shot[i] > 0) {
                  ++count;
               }
            }

            variance = count + randomBelow(5);
            break;
         case 10:
            count = 4;
            variance = randomBelow(9);
            if (variance < 3) {
               variance += 3;
            }
            break;
         case 12:
            count = 4;
            if (this.exceedsLimit()) {
               if (this.tokenCount > variance) {
                  int room = 10 - (this.tokenCount + 1);
                  variance = this.tokenCount + 1 + randomBelow(room);
               }
            } else if (this.tokenCount < variance) {
               variance = this.tokenCount - 1 - randomBelow(this.tokenCount - 1);
            }
      }

      this.tokenCount = variance;
      int consecutive = 0;

      for(int i = 0; i < variance; ++i) {
         this.tokenX[i] = 50 + randomBelow(252);
         this.tokenY[i] = 39 + randomBelow(134);
         this.tokenTime[i] = this.getCounter() + randomBelow(500);
         if (consecutive >= 2 && count != 5 || count == 0) {
            this.tokenKind[i] = 1;
            consecutive = 0;
         } else {
            this.tokenKind[i] = 0;
            ++consecutive;
         }
      }

   }

   private final void drawTokens() {
      int now = this.getCounter();
      this.setViewport(1126260706640066L);

      for(int i = 0; i < this.tokenCount; ++i) {
         int spawn = this.tokenTime[i];
         if (spawn != 0 && spawn <= now) {
            if (spawn > now + 500) {
               this.tokenTime[i] = 0;
            } else {
               int x = this.tokenX[i];
               int y = this.tokenY[i] - cosScaled(90 * (now - spawn) / 5 / 500, this.height / 2);
               if (this.tokenKind[i] == 0) {
                  this.drawSprite(this.graphics, 18, x, y);
               } else {
                  this.drawSprite(this.graphics, 19, x, y);
               }
            }
         }
      }

      this.popViewport();
   }

   private final void cycleChoice() {
      if (this.style == 0) {
         this.style = 2;
      } else if (this.style == 1) {
         this.style = 2;
      } else {
         this.style = randomBelow(2);
      }

   }

   private final boolean exceedsLimit() {
      return this.progress > 3 * this.levelCount * 5;
   }

   public final boolean isDigitHeld(int digit) {
      switch (digit) {
         case 0:
            return this.isKeyBitSet(48);
         case 1:
            return this.isKeyBitSet(49);
         case 2:
            return this.isKeyBitSet(50);
         case 3:
            return this.isKeyBitSet(51);
         case 4:
            return this.isKeyBitSet(52);
         case 5:
            return this.isKeyBitSet(53);
         case 6:
            return this.isKeyBitSet(54);
         case 7:
            return this.isKeyBitSet(55);
         case 8:
            return this.isKeyBitSet(56);
         case 9:
            return this.isKeyBitSet(57);
         default:
            return false;
      }
   }

   public final boolean anyDigitHeld() {
      return this.isKeyBitSet(48) || this.isKeyBitSet(49) || this.isKeyBitSet(50) || this.isKeyBitSet(51) || this.isKeyBitSet(52) || this.isKeyBitSet(53) || this.isKeyBitSet(54) || this.isKeyBitSet(55) || this.isKeyBitSet(56) || this.isKeyBitSet(57);
   }

   private final void drawTopBar() {
      this.setViewport(1126260706640066L);
      int clipHeight = this.graphics.getClipHeight();
      int clipY = this.graphics.getClipY();
      if (this.revealHeight < 194) {
         this.graphics.setClip(this.graphics.getClipX(), 97 - (this.revealHeight >> 1), this.graphics.getClipWidth(), this.revealHeight);
      }

      this.drawSpriteFrame(this.graphics, 16, 0, 194, this.style);
      this.drawSpriteFrame(this.graphics, 17, 256, 194, this.speed);
      if (this.revealHeight < 194) {
         this.graphics.setClip(this.graphics.getClipX(), clipY, this.graphics.getClipWidth(), clipHeight);
      }

      this.popViewport();
   }

   private final void drawCardSlots() {
      this.setViewport(1127102520229960L);
      this.fillBackground(this.engine.getElapsed() / 827 % 2 == 0 ? 0 : 16777215);
      this.graphics.getColor();
      this.drawSprite(this.graphics, 21, this.timerValue, 36);
      if (this.phase == 3) {
         for(int i = 0; i < 5; ++i) {
            int x = (i + 1) * 57;
            if (x <= this.timerValue) {
               int color = this.graphics.getColor();
               this.graphics.setColor(47991);
               this.graphics.fillRect(x + 1, this.cardY[i] - 20 + 1, 38, 38);
               this.drawSprite(this.graphics, 22, x, this.cardY[i]);
               this.drawString(0, String.valueOf(this.codes[i]), x + 20, this.cardY[i], 3);
               this.graphics.setColor(color);
            }
         }
      } else {
         for(int i = 0; i < 5; ++i) {
            if (this.cardY[i] < 72) {
               int color = this.graphics.getColor();
               if (this.shot[i] == 7) {
                  this.graphics.setColor(47991);
               } else if (this.shot[i] == 2) {
                  this.graphics.setColor(13421568);
               } else if (this.shot[i] == -2) {
                  this.graphics.setColor(16711680);
               } else {
                  this.graphics.setColor(7829367);
               }

               int y = this.cardY[i] - 20 + 1;
               int h = 38;
               if (y + 38 > 72) {
                  h = 72 - y;
               }

               this.graphics.fillRect((i + 1) * 57 + 1, y, 38, h);
               this.drawSprite(this.graphics, 22, (i + 1) * 57, this.cardY[i]);
               if (this.shot[i] > 0) {
                  this.drawString(0, String.valueOf(this.codes[i]), (i + 1) * 57 + 20, this.cardY[i], 3);
               } else {
                  this.drawString(0, "", (i + 1) * 57 + 20, this.cardY[i], 3);
               }

               this.graphics.setColor(color);
            }
         }
      }

      this.popViewport();
   }

   public final void renderView() {
      this.showMessage("");
   }

   public final void showMessage(String text) {
      if (this.hasSound()) {
         this.clearScreen();
      } else {
         this.setViewport(1127102520229960L);
         this.fillBackground(0);
         this.popViewport();
      }

      showBackdrop = true;
      if (showBackdrop) {
         this.setViewport(1126260706640066L);
         this.fillBackground(0);
         int clipHeight = this.graphics.getClipHeight();
         int clipY = this.graphics.getClipY();
         if (this.revealHeight < 194) {
            this.graphics.setClip(this.graphics.getClipX(), 97 - (this.revealHeight >> 1), this.graphics.getClipWidth(), this.revealHeight);
         }

         this.drawSprite(this.graphics, 20, 0, 194);
         if (this.revealHeight < 194) {
            this.graphics.setClip(this.graphics.getClipX(), clipY, this.graphics.getClipWidth(), clipHeight);
         }

         this.graphics.setColor(0);
         this.graphics.drawRect(0, 0, this.width - 1, this.height - 1);
         this.graphics.drawRect(1, 1, this.width - 3, this.height - 3);
         this.popViewport();
      }

      this.setViewport(1126020188471348L);
      this.drawWrapped(this.graphics, this.width, this.height, text, 1, 0, Graphics.HCENTER | Graphics.VCENTER);
      this.popViewport();
      this.drawFooter();
   }

   public final void renderText(String text) {
      this.setViewport(1126020188471348L);
      this.fillBackground(0);
      this.drawWrapped(this.graphics, this.width, this.height, text, 1, 0, Graphics.HCENTER | Graphics.VCENTER);
      this.popViewport();
   }

   private final void updateCardInput() {
      for(int i = 1; i <= 5; ++i) {
         int x = i * 57;
         if (this.timerValue >= x - 1 && this.timerValue <= x + 40 + 1) {
            if (this.isDigitHeld(this.codes[i - 1]) && this.shot[i - 1] == 0) {
               if (this.timerValue >= x + 8 && this.timerValue <= x + 40 - 8) {
                  this.shot[i - 1] = 7;
               } else {
                  this.shot[i - 1] = 2;
               }

               this.speed = 0;
               this.bonus = this.engine.getElapsed();
               break;
            }

            if (this.anyDigitHeld() && this.shot[i - 1] == 0) {
               this.shot[i - 1] = -2;
            }

            if (this.shot[i - 1] < 0) {
               this.cardY[i - 1] += 2;
            }
         } else if (this.timerValue > i * 57 && this.shot[i - 1] <= 0) {
            this.cardY[i - 1] += 2;
         }
      }

      this.clearTouch();
   }

   public final String randomNameA() {
      int key = 257 + randomBelow(6);
      return this.getString(key);
   }

   public final String randomNameB() {
      int key = 251 + randomBelow(6);
      return this.getString(key);
   }

   public final String formatText(int key, String paramStr) {
      StringBuffer sb = new StringBuffer(this.getString(key));
      if (paramStr != null) {
         this.substituteParam(sb, 0, paramStr);
      }

      return sb.toString();
   }

   public final void resetGame() {
      this.clearBoard();
      this.refreshBoard();
   }

   public final void playPayout() {
      this.adjustScore(55);
      this.decreaseRelation(0, this.costs[getParam(this.asMain().selectedSlot)], 200, true, true);
      this.addGain(200);
      this.applyDelta(2000);
   }

   public final void loseTurn() {
      this.adjustScore(-20);
      this.addGain(100);
   }

   final void suspendPlayback() {
      this.engine.pause();
      this.pauseAudio();
   }

   final void resumePlayback() {
      this.engine.start();
      this.resumeAudio();
   }

   final void stopTrack() {
      this.engine.reset();
   }

   final void finishPlayback() {
      Main main = this.asMain();
      this.engine.update();
      main.tickState();
   }

   public final void awardSmall() {
      this.stopTrack();
      this.adjustStat(0, 8, true);
      this.increaseRelation(0, this.costs[getParam(this.asMain().selectedSlot)], 200, false, true);
      this.setFlag(0);
   }

   public final void awardLarge() {
      this.stopTrack();
      this.adjustStat(0, 25, true);
      int value = this.costs[getParam(this.asMain().selectedSlot)];
      this.increaseRelation(0, value, -600, false, true);
      this.setFlag(value);
      this.setSlotFlag(getParam(this.asMain().selectedSlot));
   }

   public final void awardBase() {
      this.stopTrack();
      this.adjustStat(0, 8, true);
      this.increaseRelation(0, this.asMain().weight, 200, false, true);
      this.setFlag(0);
   }

   public final void awardReset() {
      this.stopTrack();
      this.adjustStat(0, 25, true);
   }

   public final boolean tryRandomEvent() {
      if (randomBelow(100) < 30) {
         this.addProgress(1 + randomBelow(2));
         return true;
      } else {
         return false;
      }
   }

   public final void clearSession() {
      this.clearBoard();
      this.refreshBoard();
   }

   public final void startNewRound() {
      this.engine.start();
      this.enabled = true;
      this.hitAt = 0;
      this.delay = 0;
      this.bossMode = false;
      this.aimX = 500;
      this.aimY = 500;
      this.aimScale = 500;
      if (this.enabled) {
         for(int i = 0; i < 5; ++i) {
            this.stars[i * 2] = randomBelow(344);
            this.stars[i * 2 + 1] = randomBelow(194);
         }
      }

   }

   public final void restartRound() {
      this.engine.start();
      this.enabled = false;
      this.hitAt = 0;
      this.delay = 0;
      this.bossMode = false;
      this.aimX = 500;
      this.aimY = 500;
      this.aimScale = 500;
      if (this.enabled) {
         for(int i = 0; i < 5; ++i) {
            this.stars[i * 2] = randomBelow(344);
            this.stars[i * 2 + 1] = randomBelow(194);
         }
      }

   }

   public final void pauseGame() {
      this.pauseTimer();
   }

   public final void refreshPlayer() {
      this.asMain().drawScene();
   }

   public final void showTitle() {
      if (this.hasSound()) {
         this.drawScene();
      }

      this.addProgressText(this.getString(264));
      this.drawFooter();
   }

   public final void exitToMenu() {
      this.clearScreen();
      this.showPromptText((String)null);
   }

   public final void drawScene() {
      if (this.hasSound()) {
         this.clearScreen();
         this.drawFooter();
      }

      this.setViewport(1126260706640066L);
      this.fillBackground(16777215);
      randomBelow(2);
      randomBelow(2);
      this.drawBackground();
      this.drawCloud();
      if (this.enabled) {
         this.drawStars();
         this.drawHero();
      } else {
         this.drawHunter();
      }

      this.drawTarget();
      this.drawFloatText();
      this.drawRain();
      this.drawOverlay();
      this.popViewport();
   }

   final void tickState() {
      int now = this.getCounter();
      if (this.bossMode) {
         if (now > 22000) {
            this.setDelay(52);
         }
      } else if (this.hitAt != 0) {
         if (now - this.hitAt > 3000) {
            this.setDelay(53);
         }
      } else {
         if (now > 5000 && now < 12500) {
            int dir = this.readDirection();
            this.aimX = clamp(this.aimX + this.keyToDeltaX(dir) * 40, 0, 1000);
            this.aimY = clamp(this.aimY + this.keyToDeltaY(dir) * 40, 0, 1000);
            if (dir == 0) {
               this.aimScale = max(300, this.aimScale - 100);
            } else {
               this.aimScale = min(1000, this.aimScale + 100);
            }
         }

         if (now > 5000 && (this.isKeyBitSet(53) || this.isKeyHeld(8))) {
            this.delay = now;
            if (this.isHit()) {
               this.hitAt = now;
               this.hitMessage = this.getString(245);
            } else {
               this.hitMessage = this.getString(246);
               this.aimY = clamp(this.aimY - 200, 0, 1000);
               this.aimScale = 1000;
            }

            this.clearTouch();
            this.clearKey(8);
         }

         if (now > 12500) {
            this.bossMode = true;
         }
      }

   }

   public final void showIntro() {
      if (this.hasSound()) {
         this.drawScene();
      }

      this.addProgressText(this.getString(264));
      this.drawFooter();
   }

   private final boolean isHit() {
      int radius = this.targetRadius();
      int x = this.targetX() + randomBelow(radius * 2) - radius;
      int y = this.targetY() + randomBelow(radius * 2) - radius;
      int hx;
      int hy;
      if (this.enabled) {
         hx = this.heroX() + 104;
         hy = this.heroY() - 62;
      } else {
         hx = this.bearX() + 27;
         hy = this.bearY() - 78;
      }

      int dx = absValue(x - hx);
      int dy = absValue(y - hy);
      return dx * dx + dy * dy < 1024;
   }

   private final void drawStars() {
      int now = this.getCounter();
      this.graphics.setColor(0);
      int k = 0;

      for(int i = 0; i < 5; ++i) {
         int x = this.stars[k];
         x %= 430;
         int y = this.stars[k + 1];
         this.graphics.setColor(6067348);
         this.graphics.fillRect(x, y, 4, 4);
         this.graphics.setColor(3231823);
         this.graphics.fillRect(x + 4, y, 4, 4);
         this.graphics.setColor(2241846);
         this.graphics.fillRect(x + 8, y, 4, 4);
         if (!this.bossMode || now < 12500) {
            x -= 8 + i * 4 * 2;
            if (x < -86) {
               x = 344;
            }

            this.stars[k] = x;
         }

         k += 2;
      }

   }

   private final void drawBackground() {
      int now = this.enabled ? this.getCounter() : 0;
      if (this.bossMode) {
         now = min(now, 12500);
      }

      int OFFSET = -352 * (now / 10 % 1000) / 1000;
      this.drawSprite(this.graphics, 14, OFFSET, 194);
      this.drawSprite(this.graphics, 14, OFFSET + 352, 194);
   }

   private final void drawFloatText() {
      int now = this.getCounter();
      if (this.delay == 0) {
         return;
      } else if (now - this.delay > 600) {
         return;
      } else {
         int t = now - this.delay;
         int x = this.targetX();
         int y = this.targetY() - this.fontHeight(1) - this.height / 5 * t / 600;
         this.drawFadingText(this.hitMessage, x, y, 32, t, 600);
      }
   }

   private final void drawTarget() {
      int now = this.getCounter();
      if (this.bossMode) {
         return;
      }

      if (this.hitAt != 0) {
         return;
      }

      if (now >= 5000 && now <= 12500) {
         int x = this.targetX();
         int y = this.targetY();
         int r = this.targetRadius();
         int d = 2 * r;
         this.graphics.setColor(16711680);
         this.graphics.drawArc(x - r, y - r, d, d, 0, 360);
         this.graphics.drawLine(x, y - r - 3, x, y - r + 3);
         this.graphics.drawLine(x, y + r - 3, x, y + r + 3);
         this.graphics.drawLine(x - r - 3, y, x - r + 3, y);
         this.graphics.drawLine(x + r - 3, y, x + r + 3, y);
         this.graphics.drawLine(x - 1, y - r - 3, x - 1, y - r + 3);
         this.graphics.drawLine(x - 1, y + r - 3, x - 1, y + r + 3);
         this.graphics.drawLine(x - r - 3, y + 1, x - r + 3, y + 1);
         this.graphics.drawLine(x + r - 3, y + 1, x + r + 3, y + 1);
      }

   }

   private final int targetX() {
      return 344 * (this.aimX + cosScaled(this.getCounter() / 25, 40)) / 1000;
   }

   private final int targetY() {
      return 194 * (this.aimY + cosScaled(this.getCounter() / 6, 70)) / 1000;
   }

   private final int targetRadius() {
      return 34 * this.aimScale / 1000;
   }

   private final void drawCloud() {
      int now = this.getCounter();
      int OFFSET = 276 - 352 * ((this.enabled ? min(now, 12500) : 6250) / 80 % 1000) / 1000;
      int y = 194;
      if (now < 2500) {
         this.drawSpriteFrame(this.graphics, 8, OFFSET, y, this.enabled ? 0 : 4);
      } else if (this.bossMode) {
         this.drawSpriteFrame(this.graphics, 8, OFFSET, y, 7);
      } else {
         this.drawSpriteFrame(this.graphics, 8, OFFSET, y, 6);
         if (this.delay != 0 && now - this.delay < 300) {
            this.drawSprite(this.graphics, 10, OFFSET, y);
         }
      }

   }

   private final void drawRain() {
      int now = this.getCounter();
      if (!this.bossMode) {
         return;
      }
      if (now < 15000) {
         return;
      }

      int t = now - 15000;
      this.graphics.setColor(0);
      int step = this.width / 15;
      int k = 0;

      for(int x = 0; x < this.width; x += step) {
         int y = -this.height / 4 + (this.height + this.height / 2) * (t * (1 + absValue(cosScaled(k * 80, 4)))) / 7000 + cosScaled(k * 25, this.height / 4);
         this.graphics.fillRect(x - 1, 0, step + 2, y);
         this.graphics.fillArc(x - 1, y - step / 2, step + 2, step + 2, 0, 360);
         ++k;
      }

   }

   private final void drawHunter() {
      int now = this.getCounter();
      int bx = this.bearX();
      int by = this.bearY();
      if (this.hitAt == 0) {
         if (now < 2500) {
            this.drawSpriteFrame(this.graphics, 13, bx, by, 0);
         } else {
            int animation;
            if (now >= 9500) {
               animation = 2;
            } else if (now - this.delay < 500) {
               animation = 1;
            } else if (now > 5000 && now < 9500 && now % 1500 < 300) {
               animation = 0;
            } else {
               animation = 2;
            }

            this.drawSpriteFrame(this.graphics, 13, bx, by, animation);
            if (now > 12500) {
               this.drawSprite(this.graphics, 11, bx, by);
            } else if (now > 5000) {
               this.drawMarker(bx + 27, by - 78);
            }
         }
      } else {
         this.drawSpriteFrame(this.graphics, 13, bx, by, 3);
      }

   }

   private final void drawMarker(int x, int y) {
      int now = this.getCounter();
      int r = 16;
      this.graphics.setColor(8912896);
      this.graphics.drawArc(x - r, y - r, 2 * r, 2 * r, now / 2, 120);
      this.graphics.drawArc(x - r, y - r, 2 * r, 2 * r, now / 2 + 180, 120);
   }

   private final void drawHero() {
      int now = this.getCounter();
      int hx = this.heroX();
      int hy = this.heroY();
      this.drawSprite(this.graphics, 15, hx, hy);
      if (this.hitAt == 0) {
         if (now > 12500) {
            this.drawSprite(this.graphics, 12, hx + 256, hy);
         } else if (now > 5000 && now < 12500) {
            this.drawMarker(hx + 104, hy - 62);
         }
      } else {
         this.drawSprite(this.graphics, 9, hx, hy);
      }

   }

   private final int heroX() {
      int x = -276;
      int now = this.getCounter();
      if (now >= 1000) {
         if (now < 3000) {
            x += cosScaled(90 * (now - 1000) / 2000, 276);
         } else if (now < 5000) {
            x = 0;
         } else {
            int t;
            if (now < 12000) {
               t = (now - 5000) / 10;
            } else {
               t = 700;
            }

            x = -cosScaled(-90 + t, 69) - 69;
         }
      }

      return x;
   }

   private final int heroY() {
      return this.hitAt == 0 ? 194 : 194 + 94 * (this.getCounter() - this.hitAt) / 2000;
   }

   private final int bearX() {
      int x = -68;
      int now = this.hitAt == 0 ? this.getCounter() : this.hitAt;
      if (now >= 1000) {
         if (now < 3000) {
            x += cosScaled(90 * (now - 1000) / 2000, 136);
         } else if (now < 5000) {
            x = 68;
         } else if (now < 9500) {
            x = 68 + ((now / 1500 + 1) % 3 - 1) * 344 / 24;
         } else {
            x = 68;
         }
      }

      return x;
   }

   private final int bearY() {
      int y = 194;
      int now = this.hitAt == 0 ? this.getCounter() : this.hitAt;
      if (now > 5000 && now < 9500) {
         y += (now / 1500 % 3 - 1) * 194 / 8;
      }

      return y;
   }

   public final String formatBet() {
      return this.formatText(243, this.getItemName(this.weight));
   }

   public final String formatStake() {
      return this.formatText(278, this.getItemName(this.weight));
   }

   public final String formatCount() {
      return this.formatText(280, this.getItemName(this.costs[getParam(this.asMain().selectedSlot)]));
   }

   final void resetFlags() {
      for(int i = 0; i < 7; ++i) {
         this.flags[i] = false;
      }

      this.flagRepeated = false;
      this.flagTimer = 0;
   }

   final boolean isFlagSet(int ordinal) {
      return this.flags[ordinal];
   }

   final boolean isFirstFlagSet() {
      return this.flags[0];
   }

   final void setFlag(int ordinal) {
      if (ordinal == 0) {
         this.flagTimer = 2;
         if (this.flags[0]) {
            this.flagRepeated = true;
         }
      }

      this.flags[ordinal] = true;
   }

   final void saveFlags(DataOutputStream out) throws IOException {
      for(int i = 0; i < 7; ++i) {
         out.writeBoolean(this.flags[i]);
      }

      out.writeInt(this.flagTimer);
   }

   final void loadFlags(DataInputStream in) throws IOException {
      for(int i = 0; i < 7; ++i) {
         this.flags[i] = in.readBoolean();
      }

      this.flagTimer = in.readInt();
   }

   final void decayFlags() {
      if (this.flagTimer > 1) {
         --this.flagTimer;
      } else {
         this.flags[0] = false;
      }

      for(int i = 1; i < 7; ++i) {
         this.flags[i] = false;
      }

   }

   public final boolean isFlagPending() {
      return this.flagRepeated;
   }

   public final void playBonus() {
      this.asMain().unlock(5);
      this.asMain().addProgress(3 + randomBelow(4));
      this.asMain().adjustStat(0, 8, true);
   }
}
