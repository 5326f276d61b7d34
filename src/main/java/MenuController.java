/**
 * Turns touch events into key presses and releases on the game canvas, using a table of on-screen
 * buttons, a list of row rectangles and a joystick item laid out for the current game screen. The
 * onTouch methods convert one pending point and store it with an action code, and each update()
 * consumes it. update() first releases keys that taps left down on the previous call. It then
 * rebuilds the whole layout when the game state, a derived tier or the menu mode changes, and
 * hit-tests buttons, list rows and items for that state. The button table, the selection and the
 * joystick fields are static and shared through the single instance from getInstance, and a
 * joystick touch is folded into a quadrant and an angle band that pick one key, held until the
 * direction changes.
 */
public final class MenuController {
   /**
    * These caches start at -1, so the first update() finds a difference unless the live values are
    * also -1, and then builds a layout.
    */
   private int lastState = -1;
   private int lastTier = -1;
   private int lastMode = -1;
   private boolean stateChanged = true;
   /**
    * One flag per buttonTable row, set by markPressed after a tap sends a key; update() releases
    * those keys at its start, so a tap's key stays down until the next update().
    */
   private boolean[] pressed = new boolean[15];
   /**
    * resetTouch sets this to -1 and update() only decrements it afterwards, so the stateCounter <
    * 0 gates in update() are closed only until the first reset.
    */
   private int stateCounter = 0;
   private boolean drawn = false;
   // Columns: x, y, width, height, key code, state (0 hidden, 1 shown, 2 held), type
   private static int[][] buttonTable = new int[][]{{-1, -1, -1, -1, 48, 0, 0, 0}, {-1, -1, -1, -1, 49, 0, 0, 0}, {-1, -1, -1, -1, 50, 0, 0, 0}, {-1, -1, -1, -1, 51, 0, 0, 0}, {-1, -1, -1, -1, 52, 0, 0, 0}, {-1, -1, -1, -1, 53, 0, 0, 0}, {-1, -1, -1, -1, 54, 0, 0, 0}, {-1, -1, -1, -1, 55, 0, 0, 0}, {-1, -1, -1, -1, 56, 0, 0, 0}, {-1, -1, -1, -1, 57, 0, 0, 0}, {-1, -1, -1, -1, '#', 0, 0, 0}, {-1, -1, -1, -1, '*', 0, 0, 0}, {-1, -1, -1, -1, -6, 0, 0, 0}, {-1, -1, -1, -1, -7, 0, 0, 0}, {-1, -1, -1, -1, -9998, 0, 0, 0}};
   /**
    * rects holds up to 20 list rectangles of five ints each (x, y, width, height, key code), and
    * rectCount says how many are filled.
    */
   private int rectCount;
   private int[] rects = new int[100];
   /**
    * Row of rects last chosen by a drag or hold in pickItem; -1 after a layout reset and 0 after
    * addRows.
    */
   private static int selectedIndex;
   /**
    * Cleared at the start of each pickItem call and set there only when a drag or hold lands on a
    * row.
    */
   public static boolean selectionMade = false;
   /**
    * Up to 20 items of six ints: id, x, y, width, height, flags. A touch counts only when flag
    * bits 1 and 2 are both set, bit 4 marks the item under a drag or hold, and addItem may reuse a
    * slot whose bit 1 is clear.
    */
   private int[] items = new int[120];
   private int itemCount = 0;
   /**
    * Last touchAction seen in state 8. Starting at -9999 and holding -1 after an idle pass lets
    * the hover-clearing loop run once, not on every idle update.
    */
   private int activeIndex = -9999;
   /**
    * Touch position saved in state 8 while items exist and read by the joystick mapping at the end
    * of update().
    */
   private int lastX = -9999;
   private int lastY = -9999;
   /**
    * Id of the item under an action-1 touch in state 8, or -1; recomputed on each such update.
    */
   private int pendingIndex = -1;
   private int scrollOffset;
   private Marker[] widgets = new Marker[20];
   private boolean leftVisible = false;
   private boolean rightVisible = false;
   private boolean hidden = false;
   public static final int joystickCenterY = 340;
   /**
    * Twelve key codes in four groups of three, one group per quadrant after the folding in
    * update(). Within a group the index goes up from the folded x axis toward the folded y axis.
    */
   private static int[] joystickKeys = new int[]{54, 57, 56, 56, 55, 52, 52, 49, 50, 50, 51, 54};
   private static int centerY;
   /**
    * Set in state 8 when the joystick item is added and cleared for tiers 1 and 3; the joystick
    * mapping runs only while this is true and phase is 0.
    */
   public static boolean active;
   private static int joystickKey;
   private static int lastJoystickKey;
   /**
    * -1 from the static block until addItem sets it to 0.
    */
   private static int phase;
   /**
    * When set, the joystick maps each quadrant onto two keys instead of three.
    */
   private static boolean fastMode;
   /**
    * Canvas given to the first getInstance call; every key press and release goes to it.
    */
   private static GameCanvas game;
   /**
    * -1 means no touch, 0 comes from onTouchDrag, 1 from onTouchDown and 2 from onTouchHold.
    * Handlers set it back to -1 once a touch has produced a key event.
    */
   private int touchAction = -1;
   private static MenuController instance;
   private int touchX;
   private int touchY;

   /**
    * In game state 7 the point is first rotated, and toScreenCoords then nearly undoes it: with
    * screen height H, input (x, y) becomes (H - y - 1, x) and then (x, y + 1). In every other
    * state only toScreenCoords runs, so with H 480 a touch at (100, 50) is stored as (50, 380).
    */
   final void onTouchHold(int x, int y) {
      if (GameCanvas.gameState == 7) {
         int oldX = x;
         x = ScreenMetrics.screenHeight - (y + 1);
         y = oldX;
      }

      int[] coords = toScreenCoords(x, y);
      this.touchX = coords[0];
      this.touchY = coords[1];
      this.touchAction = 2;
      TouchInput.hold(this.touchX, this.touchY);
   }

   /**
    * Same coordinate handling as onTouchHold; it records action 1, which handleTouch and pickItem
    * treat as the end of a tap.
    */
   final void onTouchDown(int x, int y) {
      if (GameCanvas.gameState == 7) {
         int oldX = x;
         x = ScreenMetrics.screenHeight - (y + 1);
         y = oldX;
      }

      int[] coords = toScreenCoords(x, y);
      this.touchX = coords[0];
      this.touchY = coords[1];
      this.touchAction = 1;
      TouchInput.press(this.touchX, this.touchY);
   }

   /**
    * Same coordinate handling as onTouchHold; it records action 0, which the hit tests treat like
    * a hold.
    */
   final void onTouchDrag(int x, int y) {
      if (GameCanvas.gameState == 7) {
         int oldX = x;
         x = ScreenMetrics.screenHeight - (y + 1);
         y = oldX;
      }

      int[] coords = toScreenCoords(x, y);
      this.touchX = coords[0];
      this.touchY = coords[1];
      this.touchAction = 0;
      TouchInput.drag(this.touchX, this.touchY);
   }

   // Rotates device coordinates into the landscape screen space.
   private static int[] toScreenCoords(int x, int y) {
      int[] coords = new int[]{x, y};
      coords[0] = y;
      coords[1] = ScreenMetrics.screenHeight - x;
      return coords;
   }

   /**
    * Folds the game values that change the layout into one number: -1 while paused, the menu mode
    * in states 2 and 14, 0 to 3 in state 8, and 0 otherwise. update() compares it on each call, so
    * a tier change rebuilds the layout just like a state change.
    */
   private static int computeTier() {
      if (GameCanvas.paused) {
         return -1;
      } else {
         switch(GameCanvas.gameState) {
         case 2:
         case 14:
            return GameCanvas.mode;
         case 8:
            // The checks run in order, so with hasKey and hasBonus both set the result is 1 even
            // when isReady is true.
            if (GameCanvas.hasKey) {
               if (GameCanvas.hasBonus) {
                  return 1;
               }
            }

            if (GameCanvas.isReady()) {
               if (GameCanvas.hasBonus) {
                  return 3;
               }
            }

            return Entity.hasTarget() ? 2 : 0;
         default:
            return 0;
         }
      }
   }

   /**
    * Key -9998 is not sent as is but becomes 49 or 51. A held player with input code 145, 147, 149
    * or 151 gets 51, otherwise 49; a player not held gets 49 for codes 144, 146, 148 or 150,
    * otherwise 51. Every other code goes straight to the canvas.
    */
   private static void pressKeyCode(int keyCode) {
      if (keyCode != -9998) {
         game.keyPressed(keyCode);
      } else if (GameCanvas.player.isHeld()) {
         if (GameCanvas.player.input.code() != 145 && GameCanvas.player.input.code() != 147 && GameCanvas.player.input.code() != 149 && GameCanvas.player.input.code() != 151) {
            game.keyPressed(49);
         } else {
            game.keyPressed(51);
         }
      } else if (GameCanvas.player.input.code() != 144 && GameCanvas.player.input.code() != 146 && GameCanvas.player.input.code() != 148 && GameCanvas.player.input.code() != 150) {
         game.keyPressed(51);
      } else {
         game.keyPressed(49);
      }

   }

   /**
    * For -9998 both possible keys are released, because the one pressKeyCode chose is not stored
    * and the player state may have changed since.
    */
   private static void releaseKeyCode(int keyCode) {
      if (keyCode != -9998) {
         game.keyReleased(keyCode);
      } else {
         game.keyReleased(49);
         game.keyReleased(51);
      }

   }

   /**
    * Number of list rows handed to addRows in states 2 and 14.
    */
   private static int getItemCount() {
      if (GameCanvas.mode == 5) {
         // In mode 5 every menuTable row is shown, less one when lastRowHidden is set. Other modes
         // show at most 3 rows.
         if (!GameCanvas.lastRowHidden) {
            return GameCanvas.menuTable[GameCanvas.mode].length;
         } else {
            return GameCanvas.menuTable[GameCanvas.mode].length - 1;
         }
      } else {
         return Math.min(3, GameCanvas.menuTable[GameCanvas.mode].length);
      }
   }

   private static int getRowY() {
      return ScreenMetrics.firstRowY[GameCanvas.mode];
   }

   /**
    * Drops the current touch so that later handlers in the same update() see action -1 and skip
    * it; stateCounter -1 opens the gates in update().
    */
   private void resetTouch() {
      this.touchX = -9999;
      this.touchY = -9999;
      this.touchAction = -1;
      this.stateCounter = -1;
   }

   /**
    * Each call has three phases: release the keys from the previous call's taps, rebuild the
    * layout if state, tier or mode changed, then hit-test the stored touch for the current state
    * and drive the joystick.
    */
   public final void update() {
      // This loop runs before any new touch is handled, and that is what ends a tap: the key sent
      // by handleTouch or pickItem stays down until this loop on the next call.
      for(int i = 0; i < 15; ++i) {
         if (this.pressed[i]) {
            releaseKeyCode(buttonTable[i][4]);
            this.touchAction = -1;
            this.pressed[i] = false;
         }
      }

      boolean changed = false;
      int state = GameCanvas.gameState;
      int tier = computeTier();
      int mode = GameCanvas.mode;
      if (state != this.lastState) {
         this.lastState = state;
         changed = true;
      }

      if (tier != this.lastTier) {
         this.lastTier = tier;
         changed = true;
      }

      if (mode != this.lastMode) {
         this.lastMode = mode;
         changed = true;
      }

      this.stateChanged = changed;
      // On a change the touch, list rects, items, button geometry and soft-button flags are all
      // discarded, so nothing from the previous screen can still be hit.
      if (this.stateChanged) {
         try {
            this.resetTouch();
            this.rectCount = 0;
            selectedIndex = -1;

            for(int i = 0; i < buttonTable.length; ++i) {
               // A hold-type button that is still down releases its key before the reset.
               if (isButtonPressed(i) && buttonTable[i][6] == 0) {
                  releaseKeyCode(buttonTable[i][4]);
               }

               // The held check above must come before this loop zeroes column 5, which holds the
               // held state; in the other order a hold-type key would stay pressed.
               for(int j = 0; j < buttonTable[i].length; ++j) {
                  if (j != 4) {
                     buttonTable[i][j] = 0;
                  }
               }
            }

            this.itemCount = 0;
            this.scrollOffset = 0;
            GameCanvas.resetScene();
            this.setVisibility(false, false);

            for(int i = 0; i < buttonTable.length; ++i) {
               clearButtonState(i);
            }
         } catch (Exception ignored) {
         }
      } else {
         --this.stateCounter;
      }

      // Switches on the state cached above, which equals GameCanvas.gameState for this call. Each
      // case builds its layout only when stateChanged, then hit-tests while the stateCounter gate
      // is open.
      switch(this.lastState) {
      case 2:
         if (this.stateChanged) {
            this.drawn = false;
            layout: {
               // While paused, both soft buttons are shown and no list. Otherwise modes 0 and 3
               // show neither soft button and other modes only the right one.
               if (!GameCanvas.paused) {
                  if (GameCanvas.mode != 0) {
                     if (GameCanvas.mode != 3) {
                        this.setVisibility(false, true);
                     } else {
                        this.setVisibility(false, false);
                     }
                  } else {
                     this.setVisibility(false, false);
                  }

                  // Modes 0 and 3 take the scene branch below, mode 2 gets the scrolling list with
                  // arrows, and every other mode gets getItemCount rows spaced 75 apart.
                  if (GameCanvas.mode != 2) {
                     if (GameCanvas.mode != 0) {
                        if (GameCanvas.mode != 3) {
                           this.addRows(getItemCount(), ScreenMetrics.listRowX, getRowY(), 400, 70, 0, 75);
                           break layout;
                        }
                     }

                     // The rectangles come from the frames of entities firstItem through lastItem
                     // inclusive. The cursor entities are added after them while the touch is down
                     // or just released, so their indices follow the listed items.
                     GameCanvas.closeMenu();
                     GameCanvas.setScene(2);
                     GameCanvas.menuOffset = 0;
                     if (TouchInput.isDown() && !TouchInput.wasReleased()) {
                        GameCanvas.startPlay();
                     }

                     for(int i = GameCanvas.firstItem; i <= GameCanvas.lastItem; ++i) {
                        this.addEntityRect(GameCanvas.sprites[43].animation, GameCanvas.entities[i]);
                     }

                     if (TouchInput.isDown()) {
                        this.addEntityRect(GameCanvas.sprites[43].animation, GameCanvas.entities[GameCanvas.cursorItem]);
                     }

                     if (TouchInput.wasReleased()) {
                        this.addEntityRect(GameCanvas.sprites[43].animation, GameCanvas.entities[GameCanvas.releasedCursorItem]);
                     }

                     selectedIndex = 0;
                  } else {
                     configureButton(2, ScreenMetrics.arrowButtonX, 91, 100, 50, 1);
                     // The down arrow appears only while a later item exists: with itemTotal 5 it
                     // shows for selectedItem 0 to 3 but not for 4.
                     if (GameCanvas.selectedItem < GameCanvas.itemTotal - 1) {
                        configureButton(8, ScreenMetrics.arrowButtonX, 380, 100, 100, 1);
                     }

                     int count;
                     if (GameCanvas.pickMode == 1) {
                        count = 1;
                     } else if (3 <= GameCanvas.itemTotal) {
                        count = 3;
                     } else {
                        count = GameCanvas.itemTotal;
                     }

                     // Centres fewer than three rows in the space of three. With count 1 the list
                     // moves down 85 * 2 / 2 = 85, and with count 2 it moves 85 / 2 = 42 by
                     // integer division.
                     int rowY = getRowY() + 85 * (3 - count) / 2;
                     this.addRows(count, ScreenMetrics.listRowX, rowY, 400, 80, 0, 87);
                  }
               } else {
                  this.setVisibility(true, true);
               }
            }

            this.updateButtons();
            this.updateButtons();
         }

         // pickItem runs after handleTouch, so a touch that a button consumed through resetTouch
         // is not also taken as a list pick.
         if (this.stateCounter < 0) {
            this.handleTouch();
            this.pickItem();
         }
         break;
      case 5:
         if (this.stateChanged) {
            this.drawn = false;
            configureButton(4, 290, 400, 100, 50, 1);
            configureButton(6, 420, 400, 100, 50, 1);
            this.setVisibility(false, true);
            this.updateButtons();
            this.updateButtons();
         }

         if (this.stateCounter < 0) {
            this.handleTouch();
         }
         break;
      case 6:
         if (this.stateChanged) {
            this.drawn = false;
            // Type 0 arrows keep their key down while touched and release it when the touch leaves
            // or ends, unlike the type 1 arrows of state 2.
            configureButton(2, ScreenMetrics.arrowButtonX, 0, 100, 100, 0);
            configureButton(8, ScreenMetrics.arrowButtonX, 380, 100, 100, 0);
            this.setVisibility(false, true);
            this.updateButtons();
            this.updateButtons();
         }

         if (this.stateCounter < 0) {
            this.handleTouch();
         }
         break;
      case 8:
         if (this.stateChanged) {
            this.drawn = false;
            // Tier 0 gets the joystick, the fire button and, unless locked, two more hold buttons.
            // Tier 2 gets the joystick alone, tiers 1 and 3 only the soft buttons, and -1 while
            // paused adds nothing.
            switch(computeTier()) {
            case 0:
               this.addItem(0);
               active = true;
               configureButton(5, ScreenMetrics.fireButtonX, ScreenMetrics.fireButtonY, 125, 125, 0);
               if (!GameCanvas.isLocked()) {
                  configureButton(14, ScreenMetrics.actionButtonX, ScreenMetrics.actionButtonY, 125, 125, 0);
                  configureButton(0, ScreenMetrics.zeroButtonX, ScreenMetrics.zeroButtonY, 125, 125, 0);
               }

               this.setVisibility(true, true);
               break;
            case 1:
            case 3:
               active = false;
               this.setVisibility(true, true);
               break;
            case 2:
               this.addItem(0);
               active = true;
               this.setVisibility(false, false);
               break;
            default:
               break;
            }

            this.updateButtons();
            // This has to come after addItem, which clears fastMode; in the other order the flag
            // would be lost.
            if (GameCanvas.levelRanks[GameCanvas.levelIndex] == 4) {
               fastMode = true;
            }

            this.updateButtons();
         }

         if (this.stateCounter < 0) {
            this.handleTouch();
            int x = this.touchX;
            int y = this.touchY;
            // Items exist only after addItem, so tiers 1 and 3 skip this block.
            if (this.itemCount != 0) {
               int offset = 0;
               this.lastX = x;
               this.lastY = y;
               this.pendingIndex = -1;
               switch(this.touchAction) {
               // Action -1 clears every hover bit, and setting activeIndex to -1 keeps the loop
               // from repeating on later idle updates.
               case -1:
                  if (this.activeIndex != -1) {
                     this.activeIndex = -1;

                     for(int i = 0; i < this.itemCount; ++i) {
                        this.items[offset + 5] &= ~4;
                        offset += 6;
                     }
                  }
                  break;
               // On a drag or hold, only the first usable item under the point gets bit 4, so
               // overlapping items never share it; every other usable item loses it.
               case 0:
               case 2:
                  this.activeIndex = this.touchAction;
                  boolean found = false;

                  for(int i = 0; i < this.itemCount; ++i) {
                     if ((this.items[offset + 5] & 1) != 0 && (this.items[offset + 5] & 2) != 0) {
                        int left = this.items[offset + 1];
                        int top = this.items[offset + 2];
                        int width = this.items[offset + 3];
                        int height = this.items[offset + 4];
                        if (!found && isInside(x, y, left, top, width, height)) {
                           this.items[offset + 5] |= 4;
                           found = true;
                        } else {
                           this.items[offset + 5] &= ~4;
                        }
                     }

                     offset += 6;
                  }
                  break;
               // Action 1 records the id of the first usable item under the point and clears all
               // hover bits. If something was hit the touch is dropped, so the joystick code below
               // finds no bit 4 and releases its key.
               case 1:
                  this.activeIndex = this.touchAction;

                  for(int i = 0; i < this.itemCount; ++i) {
                     if (this.pendingIndex < 0 && (this.items[offset + 5] & 1) != 0 && (this.items[offset + 5] & 2) != 0 && isInside(x, y, this.items[offset + 1], this.items[offset + 2], this.items[offset + 3], this.items[offset + 4])) {
                        this.pendingIndex = this.items[offset];
                     }

                     this.items[offset + 5] &= ~4;
                     offset += 6;
                  }

                  if (this.pendingIndex >= 0) {
                     this.resetTouch();
                  }
                  break;
               default:
                  break;
               }
            }
         }
         break;
      case 9:
         if (this.stateChanged) {
            this.drawn = false;
            configureButton(5, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0);
            this.updateButtons();
         }

         if (this.stateCounter < 0) {
            this.handleTouch();
         }
         break;
      case 12:
         if (this.stateChanged) {
            this.drawn = false;
            this.setVisibility(true, true);
            this.updateButtons();
            this.updateButtons();
         }

         if (this.stateCounter < 0) {
            this.handleTouch();
         }
         break;
      case 13:
         if (this.stateChanged) {
            this.drawn = false;
            this.setVisibility(true, true);
            this.updateButtons();
            this.updateButtons();
         }

         if (this.stateCounter < 0) {
            this.handleTouch();
         }
         break;
      case 14:
         if (this.stateChanged) {
            this.drawn = false;
            if (!GameCanvas.paused) {
               this.setVisibility(false, true);
            } else {
               this.setVisibility(true, true);
            }

            this.updateButtons();
            if (!GameCanvas.paused) {
               if (GameCanvas.mode == 1) {
                  configureButton(2, ScreenMetrics.arrowButtonX, 85, 100, 50, 1);
                  configureButton(8, ScreenMetrics.arrowButtonX, 368, 100, 50, 1);
               }

               this.addRows(getItemCount(), ScreenMetrics.listRowX, getRowY(), 400, 70, 0, 75);
            }

            this.updateButtons();
         }

         if (this.stateCounter < 0) {
            this.handleTouch();
            this.pickItem();
         }
         break;
      case 15:
         if (this.stateChanged) {
            this.drawn = false;
            this.setVisibility(true, true);
            this.updateButtons();
            this.updateButtons();
         }

         if (this.stateCounter < 0) {
            this.handleTouch();
         }
         break;
      case 16:
         if (this.stateChanged) {
            this.drawn = false;
            configureButton(5, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0);
            this.updateButtons();
         }

         if (this.stateCounter < 0) {
            this.handleTouch();
         }
         break;
      case 19:
         if (this.stateChanged) {
            this.drawn = false;
            this.setVisibility(true, true);
            this.updateButtons();
            configureButton(5, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 1);
            this.updateButtons();
         }

         if (this.stateCounter < 0) {
            this.handleTouch();
         }
         break;
      case 21:
         if (this.stateChanged) {
            this.drawn = false;
            this.setVisibility(true, true);
            this.updateButtons();
            this.updateButtons();
         }

         if (this.stateCounter < 0) {
            this.handleTouch();
         }
         break;
      case 22:
         if (this.stateChanged) {
            this.drawn = false;
            configureButton(2, ScreenMetrics.arrowButtonX, 0, 100, 100, 0);
            configureButton(8, ScreenMetrics.arrowButtonX, 380, 100, 100, 0);
            this.setVisibility(true, false);
            this.updateButtons();
            this.updateButtons();
         }

         if (this.stateCounter < 0) {
            this.handleTouch();
         }
         break;
      case 25:
         if (this.stateChanged) {
            this.drawn = false;
            this.setVisibility(true, false);
            this.updateButtons();
            this.updateButtons();
         }

         if (this.stateCounter < 0) {
            this.handleTouch();
         }
         break;
      case 26:
         if (this.stateChanged) {
            this.drawn = false;
            if (!GameCanvas.paused) {
               this.setVisibility(false, true);
               this.updateButtons();
               GameCanvas.setScene(30);
               AnimationData animation = GameCanvas.sprites[43].animation;
               this.placeButtonOnFrame(4, animation, 36, GameCanvas.entities[15].x, GameCanvas.entities[15].y);
               this.placeButtonOnFrame(6, animation, 38, GameCanvas.entities[16].x, GameCanvas.entities[16].y);
               this.placeButtonOnEntity(5, GameCanvas.entities[4]);
            } else {
               this.setVisibility(true, true);
               this.updateButtons();
            }

            this.updateButtons();
         }

         if (this.stateCounter < 0) {
            this.handleTouch();
         }
         break;
      default:
         break;
      }

      if (active && phase == 0) {
         // Binary search for the joystick item (id 99) in the sorted item list.
         int target = 99;
         int low = 0;
         int high = this.itemCount;

         int found;
         while(true) {
            if (high <= low) {
               found = -1;
               break;
            }

            // With one item (itemCount 1) the only probe is index 0, whose id 99 matches.
            int middle = low + (high - low >> 1);
            int id = this.items[middle * 6];
            if (target > id) {
               low = middle;
            } else {
               if (target >= id) {
                  found = middle;
                  break;
               }

               high = middle;
            }
         }

         // The mapping runs only while the joystick item carries the hover bit from a drag or hold
         // over it; otherwise every joystick key is released below.
         if (found >= 0 && (this.items[found * 6 + 5] & 4) != 0) {
            // Map the touch direction relative to the joystick center onto a key code.
            int dy = this.lastY - centerY;
            // 140 is the item's horizontal centre: addItem places it at x -40 with width 360, and
            // -40 + 180 = 140. Likewise its top 160 plus 180 gives centerY 340.
            int dx = this.lastX - 140;
            int base = 0;
            // This folds each quadrant onto the positive quadrant. base selects one of four groups
            // of three entries in joystickKeys: 0, 3, 6 or 9.
            if (dx < 0 && dy < 0) {
               base = 6;
               dx = -dx;
               dy = -dy;
            } else if (dx < 0) {
               // When dx < 0 and dy >= 0 the point is rotated a quarter turn: (-100, 50) becomes
               // (50, 100).
               base = 3;
               int swap = -dx;
               dx = dy;
               dy = swap;
            } else if (dy < 0) {
               // When dy < 0 and dx >= 0 the point is rotated the other way: (100, -50) becomes
               // (50, 100).
               base = 9;
               int swap = -dy;
               dy = dx;
               dx = swap;
            }

            int key;
            // Dead zone: within 20 on both folded axes no key is chosen, which releases the held
            // one.
            if (dx < 20 && dy < 20) {
               key = -1;
            } else if (dx != 0) {
               // ratio is dy/dx in 8.8 fixed point and slope is its square on the same scale. With
               // dx 100 and dy 50, ratio is 12800 / 100 = 128 and slope is 128 * 128 >> 8 = 64,
               // which lies between 54 and 1200 and picks the middle key. With dx 100 and dy 20,
               // ratio is 51 and slope is 10, which picks the first key.
               int ratio = (dy << 8) / dx;
               int slope = ratio * ratio >> 8;
               if (!fastMode) {
                  if (slope <= 54) {
                     key = joystickKeys[base];
                  } else if (slope <= 1200) {
                     key = joystickKeys[base + 1];
                  } else {
                     key = joystickKeys[base + 2];
                  }
               } else if (slope <= 627) {
                  key = joystickKeys[base];
               } else {
                  key = joystickKeys[base + 2];
               }
            } else {
               // dx 0 after folding means the point is on the folded y axis, so the third key is
               // used.
               key = joystickKeys[base + 2];
            }

            joystickKey = key;
            // A key is sent only when the direction changes: the old key is released before the
            // new one is pressed, so at most one joystick key is down. The same direction on later
            // updates keeps the key down without new events.
            if (lastJoystickKey != joystickKey) {
               if (lastJoystickKey >= 0) {
                  releaseKeyCode(lastJoystickKey);
               }

               lastJoystickKey = joystickKey;
               if (joystickKey >= 0) {
                  pressKeyCode(joystickKey);
               }
            }
         } else {
            if (joystickKey >= 0) {
               releaseKeyCode(joystickKey);
            }

            if (lastJoystickKey >= 0) {
               releaseKeyCode(lastJoystickKey);
            }

            joystickKey = -1;
            lastJoystickKey = -1;
         }
      }

   }

   /**
    * Flags only the first row whose key code matches. A key with no row, such as -1, is ignored,
    * and update() will not release it.
    */
   private void markPressed(int keyCode) {
      for(int i = 0; i < 15; ++i) {
         if (buttonTable[i][4] == keyCode) {
            this.pressed[i] = true;
            return;
         }
      }

   }

   /**
    * True for state 1 (shown) and state 2 (held).
    */
   public static boolean isButtonVisible(int index) {
      return buttonTable[index][5] > 0;
   }

   private static void clearButtonState(int index) {
      buttonTable[index][5] = 0;
   }

   /**
    * Marks the button shown (state 1) and leaves the key code column alone, so a row always sends
    * the same key.
    */
   private static void configureButton(int index, int x, int y, int width, int height, int type) {
      buttonTable[index][0] = x;
      buttonTable[index][1] = y;
      buttonTable[index][2] = width;
      buttonTable[index][3] = height;
      buttonTable[index][5] = 1;
      buttonTable[index][6] = type;
   }

   /**
    * Always creates a tap-type button, type 1.
    */
   private void showButton(int index, int x, int y, int width, int height) {
      configureButton(index, x, y, width, height, 1);
   }

   /**
    * The sprite index comes from entity.data[5], and the frame comes from entity.data[6] at time
    * 0; that frame's bounds become the button.
    */
   private void placeButtonOnEntity(int index, Entity entity) {
      AnimationData animation = GameCanvas.sprites[entity.data[5]].animation;
      this.placeButtonOnFrame(index, animation, animation.getFrame(entity.data[6], 0), entity.x, entity.y);
   }

   /**
    * If the frame has parts, the first part's offset and size set the button, relative to (x, y).
    * Otherwise the code reads fillBounds as left, top, right, bottom, so corners (10, 20, 110, 70)
    * give a 100 by 50 button at (10, 20). The result is always tap-type.
    */
   private void placeButtonOnFrame(int index, AnimationData animation, int frameIndex, int x, int y) {
      int[] bounds = new int[4];
      animation.fillBounds(bounds, frameIndex, x, y, 0);
      if (animation.partCount(frameIndex) > 0) {
         int[] offset = new int[4];
         animation.fillOffset(frameIndex, 0, offset, 0);
         bounds[0] = x + offset[0];
         bounds[1] = y + offset[1];
         bounds[2] = offset[2];
         bounds[3] = offset[3];
      } else {
         int[] corners = new int[4];
         animation.fillBounds(corners, frameIndex, x, y, 0);
         bounds[0] = corners[0];
         bounds[1] = corners[1];
         bounds[2] = corners[2] - corners[0];
         bounds[3] = corners[3] - corners[1];
      }

      configureButton(index, bounds[0], bounds[1], bounds[2], bounds[3], 1);
   }

   /**
    * Walks the buttons from the last row to the first. A press or tap that consumes the touch
    * calls resetTouch, so rows later in the walk see action -1 and cannot fire too, which gives
    * higher rows priority where buttons overlap. Edges count as inside here, unlike in isInside.
    */
   private void handleTouch() {
      int x = this.touchX;
      int y = this.touchY;
      if (this.touchAction != -1) {
         for(int i = buttonTable.length - 1; i >= 0; --i) {
            int type = buttonTable[i][6];
            if (isButtonVisible(i)) {
               switch(type) {
               // Type 0 holds: a drag or hold inside presses the key once, with state 2 guarding
               // repeats, and keeps it down. Action 1 inside releases it and consumes the touch,
               // and a touch outside releases a held key. Several type 0 buttons can be held
               // together, because a drag does not consume the touch.
               case 0:
                  if (x >= buttonTable[i][0] && x <= buttonTable[i][0] + buttonTable[i][2] && y >= buttonTable[i][1] && y <= buttonTable[i][1] + buttonTable[i][3]) {
                     if (this.touchAction == 1) {
                        releaseKeyCode(buttonTable[i][4]);
                        this.touchAction = -1;
                        buttonTable[i][5] = 1;
                        this.resetTouch();
                     } else if (this.touchAction == 2 || this.touchAction == 0) {
                        if (buttonTable[i][5] != 2) {
                           pressKeyCode(buttonTable[i][4]);
                        }

                        buttonTable[i][5] = 2;
                     }
                  } else {
                     if (buttonTable[i][5] == 2) {
                        releaseKeyCode(buttonTable[i][4]);
                     }

                     buttonTable[i][5] = 1;
                  }
                  break;
               // Type 1 taps: action 1 inside sends the key and marks it for release on the next
               // update(), while a drag or hold inside only shows state 2.
               case 1:
                  if (x >= buttonTable[i][0] && x <= buttonTable[i][0] + buttonTable[i][2] && y >= buttonTable[i][1] && y <= buttonTable[i][1] + buttonTable[i][3]) {
                     if (this.touchAction == 1) {
                        pressKeyCode(buttonTable[i][4]);
                        this.resetTouch();
                        buttonTable[i][5] = 1;
                        this.markPressed(buttonTable[i][4]);
                     } else {
                        if (this.touchAction != 2 && this.touchAction != 0) {
                           continue;
                        }

                        buttonTable[i][5] = 2;
                     }
                  } else {
                     buttonTable[i][5] = 1;
                  }
                  break;
               // Type 2 fires on hold: action 2 inside sends the key and consumes the touch, and
               // because touchAction is then -1 the continue is taken and the state stays 1. A
               // drag inside shows state 2, and action 1 does nothing.
               case 2:
                  if (x >= buttonTable[i][0] && x <= buttonTable[i][0] + buttonTable[i][2] && y >= buttonTable[i][1] && y <= buttonTable[i][1] + buttonTable[i][3]) {
                     if (this.touchAction == 2) {
                        pressKeyCode(buttonTable[i][4]);
                        this.resetTouch();
                        this.markPressed(buttonTable[i][4]);
                        buttonTable[i][5] = 1;
                     }

                     if (this.touchAction != 2 && this.touchAction != 0) {
                        continue;
                     }

                     buttonTable[i][5] = 2;
                  } else {
                     buttonTable[i][5] = 1;
                  }
                  break;
               default:
                  break;
               }
            }
         }
      }

   }

   public static boolean isButtonPressed(int index) {
      return buttonTable[index][5] == 2;
   }

   /**
    * Row i starts at (x + i * spacingX, y + i * stepY) and sends key 53, the key code of
    * buttonTable row 5, so markPressed can schedule its release. With y 100 and stepY 75, three
    * rows start at 100, 175 and 250.
    */
   private void addRows(int count, int x, int y, int width, int height, int spacingX, int stepY) {
      int rowX = x;
      int rowY = y;

      for(int i = 0; i < count; ++i) {
         this.addRect(rowX, rowY, width, height, 53);
         rowX += spacingX;
         rowY += stepY;
      }

      selectedIndex = 0;
   }

   /**
    * There is room for 20 rectangles of five ints; further calls are dropped without error.
    */
   private void addRect(int x, int y, int width, int height, int key) {
      if (this.rectCount < 20) {
         int offset = this.rectCount * 5;
         this.rects[offset] = x;
         this.rects[offset + 1] = y;
         this.rects[offset + 2] = width;
         this.rects[offset + 3] = height;
         this.rects[offset + 4] = key;
         ++this.rectCount;
      }
   }

   /**
    * Uses the first part's offset and size when the frame has parts, otherwise the frame's width
    * and height at the entity's position.
    */
   private void addEntityRect(AnimationData animation, Entity entity) {
      int frame = animation.getFrame(entity.data[6], 0);
      int x = entity.x;
      int y = entity.y;
      int[] bounds = new int[4];
      animation.fillBounds(bounds, frame, x, y, 0);
      if (animation.partCount(frame) > 0) {
         int[] offset = new int[4];
         animation.fillOffset(frame, 0, offset, 0);
         bounds[0] = x + offset[0];
         bounds[1] = y + offset[1];
         bounds[2] = offset[2];
         bounds[3] = offset[3];
         this.addRect(bounds[0], bounds[1], bounds[2], bounds[3], 53);
      } else {
         this.addRect(x, y, animation.frameWidth(frame), animation.frameHeight(frame), 53);
      }
   }

   /**
    * Finds the first list rectangle containing the touch, with the right and bottom edges left
    * out. A drag or hold selects that row, while a tap (action 1) activates it only if it is
    * already the selected row and otherwise drops the touch. Returns the row index, or -1.
    */
   private int pickItem() {
      int x = this.touchX;
      int y = this.touchY;
      selectionMade = false;
      if (this.touchAction == -1) {
         return -1;
      }

      int hit = -1;
      int offset = 0;

      for(int i = 0; i < this.rectCount; ++i) {
         int left = this.rects[offset];
         int top = this.rects[offset + 1];
         int width = this.rects[offset + 2];
         int height = this.rects[offset + 3];
         offset += 5;
         if (x >= left && y >= top && x < left + width && y < top + height) {
            hit = i;
            break;
         }
      }

      if (hit >= 0) {
         switch(this.touchAction) {
         case 0:
         case 2:
            selectionMade = true;
            selectedIndex = hit;
            // The row becomes GameCanvas.selectedItem, offset by listOffset in mode 2, by
            // menuOffset in modes 1, 0, 3 and 5, and unchanged in other modes. In modes 0, 3 and
            // 5, rows after a hidden row also skip hiddenRowCount entries: hit 1, menuOffset 2 and
            // one hidden row give 4.
            if (GameCanvas.mode == 2) {
               GameCanvas.selectedItem = hit + GameCanvas.listOffset;
            } else if (GameCanvas.mode == 1) {
               GameCanvas.selectedItem = hit + GameCanvas.menuOffset;
            } else if (GameCanvas.mode != 0 && GameCanvas.mode != 3 && GameCanvas.mode != 5) {
               GameCanvas.selectedItem = hit;
            } else if (GameCanvas.isAfterHiddenRow(GameCanvas.mode, hit + GameCanvas.menuOffset)) {
               GameCanvas.selectedItem = hit + GameCanvas.menuOffset + GameCanvas.hiddenRowCount(GameCanvas.mode);
            } else {
               GameCanvas.selectedItem = hit + GameCanvas.menuOffset;
            }
            break;
         case 1:
            // A row is activated only after a drag or hold has selected it, or for row 0 straight
            // after addRows set selectedIndex to 0. This test is strict on all four edges.
            if (selectedIndex == hit) {
               int left = this.rects[hit * 5];
               int top = this.rects[hit * 5 + 1];
               int width = this.rects[hit * 5 + 2];
               int height = this.rects[hit * 5 + 3];
               if (this.touchX > left && this.touchY > top && this.touchX < left + width && this.touchY < top + height) {
                  if (GameCanvas.mode == 2) {
                     GameCanvas.selectedItem = hit + GameCanvas.listOffset;
                  } else if (GameCanvas.mode == 1) {
                     GameCanvas.selectedItem = hit + GameCanvas.menuOffset;
                  } else if (GameCanvas.mode != 0 && GameCanvas.mode != 3 && GameCanvas.mode != 5) {
                     GameCanvas.selectedItem = hit;
                  } else if (GameCanvas.isAfterHiddenRow(GameCanvas.mode, hit + GameCanvas.menuOffset)) {
                     GameCanvas.selectedItem = hit + GameCanvas.menuOffset + GameCanvas.hiddenRowCount(GameCanvas.mode);
                  } else {
                     GameCanvas.selectedItem = hit + GameCanvas.menuOffset;
                  }

                  // Sends the row's key, 53 for every rectangle added here, and schedules its
                  // release on the next update().
                  pressKeyCode(this.rects[hit * 5 + 4]);
                  this.markPressed(this.rects[hit * 5 + 4]);
               }
               break;
            }

            this.resetTouch();
            break;
         default:
            break;
         }
      }

      return hit;
   }

   /**
    * Sets soft button 12 from leftVisible and 13 from rightVisible and clears each one whose flag
    * is off. They normally sit in the bottom corners at (0, 400) and (700, 400). Button 12 moves
    * to the top soft-key spot in states 8 and 19, and in state 21, or while paused outside state
    * 26, both are fitted to entities 4 and 3 of scene 29.
    */
   private void updateButtons() {
      softLeft: {
         if (!this.hidden) {
            if (this.leftVisible) {
               if (GameCanvas.gameState != 8) {
                  if (GameCanvas.gameState != 19) {
                     if (GameCanvas.gameState != 21) {
                        if (!GameCanvas.paused) {
                           this.showButton(12, 0, 400, 100, 80);
                           break softLeft;
                        }

                        if (GameCanvas.gameState == 26) {
                           this.showButton(12, 0, 400, 100, 80);
                           break softLeft;
                        }
                     }

                     GameCanvas.setScene(29);
                     this.placeButtonOnEntity(12, GameCanvas.entities[4]);
                  } else {
                     this.showButton(12, ScreenMetrics.softKeyX, 0, 80, 80);
                  }
               } else {
                  this.showButton(12, ScreenMetrics.softKeyX, 0, 80, 80);
               }
            } else {
               clearButtonState(12);
            }
         } else if (this.leftVisible) {
            // A zero-size button still passes handleTouch's inclusive test, but only at the single
            // point (0, 0).
            this.showButton(12, 0, 0, 0, 0);
         } else {
            clearButtonState(12);
            this.hidden = false;
         }
      }

      if (this.rightVisible) {
         // In state 8 at tier 0 the right button takes the top-left 90 by 90 corner instead.
         if (GameCanvas.gameState == 8 && computeTier() == 0) {
            configureButton(13, 0, 0, 90, 90, 1);
            return;
         }

         if (GameCanvas.gameState != 21) {
            if (!GameCanvas.paused) {
               this.showButton(13, 700, 400, 100, 80);
               return;
            }

            if (GameCanvas.gameState == 26) {
               this.showButton(13, 700, 400, 100, 80);
               return;
            }
         }

         GameCanvas.setScene(29);
         this.placeButtonOnEntity(13, GameCanvas.entities[3]);
      } else {
         clearButtonState(13);
      }

   }

   /**
    * Only records the flags; buttons change on the next updateButtons call.
    */
   private void setVisibility(boolean leftVisible, boolean rightVisible) {
      this.leftVisible = leftVisible;
      this.rightVisible = rightVisible;
   }

   public final boolean isLeftVisible() {
      return this.leftVisible;
   }

   public final boolean isRightVisible() {
      return this.rightVisible;
   }

   /**
    * Strict on every edge, so a point on the border counts as outside, unlike in handleTouch.
    */
   private static boolean isInside(int x, int y, int left, int top, int width, int height) {
      return x > left && y > top && x < left + width && y < top + height;
   }

   // Registers the joystick item and keeps the item list sorted by id.
   private void addItem(int id) {
      // Re-adding the joystick releases its held key and clears its direction state, so no stale
      // key stays pressed.
      if (lastJoystickKey >= 0) {
         releaseKeyCode(lastJoystickKey);
      }

      active = false;
      joystickKey = -1;
      lastJoystickKey = -1;
      phase = 0;
      fastMode = false;
      // 340 - 120 - 60 = 160; with height 360 the item spans y 160 to 520, centred on 340.
      int top = joystickCenterY - 120 - 60;
      int slot = -1;
      int offset = 0;

      // The slot is the existing joystick item if there is one, else the first slot with bit 1
      // clear, else a new slot while fewer than 20 exist. With all 20 used and none free nothing
      // is written, but the sort still runs.
      for(int i = 0; i < this.itemCount; ++i) {
         if (this.items[offset] == 99) {
            slot = i;
            break;
         }

         offset += 6;
      }

      if (slot == -1) {
         offset = 0;

         for(int i = 0; i < this.itemCount; ++i) {
            if ((this.items[offset + 5] & 1) == 0) {
               slot = i;
               break;
            }

            offset += 6;
         }
      }

      if (slot == -1 && this.itemCount < 20) {
         slot = this.itemCount;
         ++this.itemCount;
      }

      if (slot >= 0) {
         int base = slot * 6;
         this.items[base] = 99;
         this.items[base + 1] = -40;
         this.items[base + 2] = top;
         this.items[base + 3] = 360;
         this.items[base + 4] = 360;
         // Flags 3 sets bits 1 and 2, which makes the item hit-testable.
         this.items[base + 5] = 3;
      }

      int first = 0;
      int[] swap = new int[6];

      // Exchange sort by id over whole six-int records keeps items in ascending order, which the
      // binary search in update() relies on.
      for(int i = 0; i < this.itemCount - 1; ++i) {
         int second = first + 6;

         for(int j = i + 1; j < this.itemCount; ++j) {
            if (this.items[first] > this.items[second]) {
               System.arraycopy(this.items, first, swap, 0, 6);
               System.arraycopy(this.items, second, this.items, first, 6);
               System.arraycopy(swap, 0, this.items, second, 6);
            }

            second += 6;
         }

         first += 6;
      }

   }

   public static int getJoystickKey() {
      return joystickKey;
   }

   /**
    * Sets the static game reference, and starts the touch at -9999 with action -1 so nothing is
    * hit before the first touch event.
    */
   private MenuController(GameCanvas canvas) {
      game = canvas;
      this.touchX = -9999;
      this.touchY = -9999;
   }

   /**
    * Creates the single controller on first use. Later calls ignore their canvas, because only the
    * constructor sets game.
    */
   public static MenuController getInstance(GameCanvas canvas) {
      if (instance == null) {
         instance = new MenuController(canvas);
      }

      return instance;
   }

   static {
      // centerY takes joystickCenterY, 340, the joystick centre's y.
      centerY = joystickCenterY;
      active = false;
      joystickKey = -1;
      lastJoystickKey = -1;
      // phase -1 keeps the joystick block in update() off until addItem runs.
      phase = -1;
      fastMode = false;
   }
}
