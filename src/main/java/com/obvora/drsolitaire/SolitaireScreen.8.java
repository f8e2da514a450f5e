package com.obvora.drsolitaire;

import android.content.res.Resources;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.View;

import com.obvora.drsolitaire.core.Board;
import com.obvora.drsolitaire.core.Card;
import com.obvora.drsolitaire.core.MoveAnimation;
import com.obvora.drsolitaire.core.Particle;
import com.obvora.drsolitaire.core.PointerIds;
import com.obvora.drsolitaire.core.Slot;
import com.obvora.drsolitaire.core.TimedFlag;

import lib.game.engine.TextCodec;
import lib.game.engine.graphics.TextBatch;
import lib.game.engine.math.Rect;
import lib.game.engine.screen.Screen;

import java.util.ArrayList;
import java.util.Random;

public class SolitaireScreen extends Screen implements View.OnTouchListener, GestureDetector.OnGestureListener {
   private int button1Sprite;
   SolitaireGame game;
   private int button2Sprite;
   SolitaireGame backupState;
   float dragStartX;
   private int button5Sprite;
   Rect cardBounds;
   private int button4Sprite;
   Rect textureCard;
   float dragStartY;
   private int backButtonId;
   float dragX;
   private int button8Sprite;
   int[] foundationIds;
   StringBuffer logBuffer;
   float dragY;
   private int button10Sprite;
   int[] tableauIds;
   float scale;
   private int cardBackC;
   int cardBackA;
   private int cardBackE;
   int cardBackB;
   float timer;
   private int cardBackD;
   float[][] cardOffsets;
   private int cardBackF;
   MoveAnimation dragPile;
   private int cardBackG;
   MoveAnimation animPile;
   private int cardBackH;
   Particle[][] cardSlots;
   String[] digits;
   int pendingRedraws;
   String[] numberLabels;
   PointerIds[] animSlots;
   ArrayList<Pair<Integer, String>> deck;
   float[] animValues;
   String playerName;
   String[] labelNames;
   String hintText;
   String hint;
   String fontName;
   int[] columnHeights;
   String message2;
   boolean animating;
   boolean confirmed;
   float cursorX2;
   private int closeButton;
   float fadeTime;
   private int menuButtonId;
   boolean isHelpShown;
   float accelY;
   private int leaderboardSlot;
   float[] positions;
   boolean soundEnabled;
   private int button9Sprite;
   boolean autoPlay;
   private int button3Sprite;
   boolean paused;
   private int button6Sprite;
   private int button7Sprite;
   private int channelMatchSlot;
   private int leftButtonId;
   private int rightButtonId;
   boolean dragging;
   private int button11Sprite;
   private int button12Sprite;
   private int exitButtonId;
   private int hintButtonId;
   private int optionsButtonId;
   int[] cardOffsets2;
   boolean isQuit;
   private int foundationButtonId;
   private int optionLeftSprite;
   private int nextArrow;
   boolean moved;
   float fallSpeed;
   private int boardFrame;
   private int newGameButtonId;
   boolean landscape = true;
   TimedFlag iconSet = null;
   GameActivity activity;
   Board board;
   float halfWidth;
   TextBatch textBatch;

   /**
    * Sets up all per-screen state and registers every on-screen region with the board. Regions are
    * acquired in a fixed order, so the ids held in the fields depend on that order.
    */
   void initialize() {
      isQuit = false;
      cursorX2 = 0.0f;
      accelY = 0.0f;
      pendingRedraws = 0;
      iconSet = new TimedFlag();
      logBuffer = new StringBuffer("");
      Resources resources = context.getResources();
      game = new SolitaireGame();
      backupState = new SolitaireGame(true);
      animSlots = new PointerIds[20];
      fallSpeed = 1.2f;
      cardBounds = new Rect();
      textureCard = new Rect();
      columnHeights = new int[2];
      positions = new float[2];
      // Two banks of 300 particles, all allocated up front so no particle needs creating during
      // play.
      cardSlots = new Particle[2][300];

      int i;
      for(i = 0; i < 2; ++i) {
         for(int k = 0; k < 300; ++k) {
            cardSlots[i][k] = new Particle();
         }
      }

      for(i = 0; i < 20; ++i) {
         animSlots[i] = new PointerIds();
      }

      dragPile = new MoveAnimation();
      animPile = new MoveAnimation();
      foundationIds = new int[4];
      tableauIds = new int[7];
      cardOffsets = new float[7][20];
      loadCountryNames();
      animValues = new float[3];
      deck = new ArrayList<>();
      deck.add(new Pair<>(1, resources.getString(R.string.DrPipe)));
      deck.add(new Pair<>(2, resources.getString(R.string.DrDriving)));
      deck.add(new Pair<>(3, resources.getString(R.string.DrJanggi)));
      deck.add(new Pair<>(4, resources.getString(R.string.DrReversi)));
      deck.add(new Pair<>(5, resources.getString(R.string.DrGomoku)));
      deck.add(new Pair<>(6, resources.getString(R.string.DrChess)));
      deck.add(new Pair<>(7, resources.getString(R.string.DrComputer)));
      deck.add(new Pair<>(8, resources.getString(R.string.DrCheckers)));
      deck.add(new Pair<>(9, resources.getString(R.string.DrShogi)));
      deck.add(new Pair<>(10, resources.getString(R.string.DrRocket)));
      deck.add(new Pair<>(11, resources.getString(R.string.DrPair)));
      deck.add(new Pair<>(12, resources.getString(R.string.DrXiangqi)));
      deck.add(new Pair<>(13, resources.getString(R.string.DrParking4)));
      deck.add(new Pair<>(14, resources.getString(R.string.DrSudoku)));
      deck.add(new Pair<>(15, resources.getString(R.string.Dr1010)));
      deck.add(new Pair<>(16, resources.getString(R.string.DrUnblock)));
      deck.add(new Pair<>(17, resources.getString(R.string.DrLink)));
      deck.add(new Pair<>(18, resources.getString(R.string.DrBlock)));
      deck.add(new Pair<>(20, resources.getString(R.string.DrFreeCell)));
      deck.add(new Pair<>(21, resources.getString(R.string.DrSpider)));
      deck.add(new Pair<>(22, resources.getString(R.string.Dr2048)));
      deck.add(new Pair<>(23, resources.getString(R.string.DrDominoes)));
      deck.add(new Pair<>(24, resources.getString(R.string.DrDriving2)));
      game.player.encodedName = TextCodec.encode(playerName);
      hintText = resources.getString(R.string.G);
      hint = resources.getString(R.string.W);
      fontName = resources.getString(R.string.L);
      message2 = resources.getString(R.string.D);
      labelNames = new String[]{"Class J", "Class I", "Class H", "Class G", "Class F", "Class E", "Class D", "Class C", "Class B", "Class A", "Expert", "National Master", "Senior Master"};
      numberLabels = new String[61];
      digits = new String[61];

      // digits holds zero-padded two-character strings (0 becomes "00", 7 becomes "07", 42 stays
      // "42") and numberLabels holds the plain form. Both cover 0 to 60 inclusive.
      for(i = 0; i < 61; ++i) {
         if (i < 10) {
            digits[i] = "0" + i;
         } else {
            digits[i] = Integer.toString(i);
         }

         this.numberLabels[i] = Integer.toString(i);
      }

      updatePlayerStats();
      // The last four arguments are position and half-size style extents. Regions placed at
      // -1000,-1000 start off screen until layout moves them.
      this.leftButtonId = this.board.acquire(1, -1, -85.0F, 160.0F, 85.0F, 40.0F);
      this.rightButtonId = this.board.acquire(1, -1, 85.0F, 160.0F, 85.0F, 40.0F);
      this.menuButtonId = this.board.acquire(1, -1, 178.0F, 239.0F, 50.0F, 50.0F);
      this.closeButton = this.board.acquire(1, -1, this.halfWidth - 20.0F, -264.0F, 20.0F, 20.0F);
      this.optionLeftSprite = this.board.acquire(1, -1, -100.0F, 300.0F, 70.0F, 46.0F);
      this.nextArrow = this.board.acquire(1, -1, 100.0F, 300.0F, 70.0F, 46.0F);
      this.boardFrame = this.board.acquire(1, -1, 0.0F, -50.0F, 225.0F, 225.0F);

      // One region per foundation pile; buildMoveAnimation indexes this array with source values 0
      // to 3.
      for(i = 0; i < 4; ++i) {
         this.foundationIds[i] = this.board.acquire(1, -1, -1000.0F, -1000.0F, 30.0F, 40.0F);
      }

      // One region per tableau column; cardOffsets has a matching row of 20 offsets per column.
      for(i = 0; i < 7; ++i) {
         this.tableauIds[i] = this.board.acquire(1, -1, -1000.0F, -1000.0F, 30.0F, 40.0F);
      }

      this.button1Sprite = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.button2Sprite = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.button5Sprite = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.button4Sprite = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.newGameButtonId = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.backButtonId = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.button3Sprite = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.button6Sprite = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.button7Sprite = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.channelMatchSlot = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.button8Sprite = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.leaderboardSlot = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.button9Sprite = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.cardBackC = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.cardBackE = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.button10Sprite = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.button11Sprite = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.button12Sprite = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.foundationButtonId = this.board.acquire(1, -1, -1000.0F, -1000.0F, 30.0F, 30.0F);
      this.hintButtonId = this.board.acquire(1, -1, -1000.0F, -1000.0F, 30.0F, 30.0F);
      this.optionsButtonId = this.board.acquire(1, -1, -1000.0F, -1000.0F, 30.0F, 30.0F);
      this.exitButtonId = this.board.acquire(1, -1, -1000.0F, -1000.0F, 30.0F, 30.0F);
      this.cardBackA = this.board.acquire(1, -1, -1000.0F, -1000.0F, 34.0F, 51.0F);
      this.cardBackB = this.board.acquire(1, -1, -1000.0F, -1000.0F, 34.0F, 51.0F);
      this.cardBackD = this.board.acquire(1, -1, -1000.0F, -1000.0F, 34.0F, 51.0F);
      this.cardBackF = this.board.acquire(1, -1, -1000.0F, -1000.0F, 34.0F, 51.0F);
      this.cardBackG = this.board.acquire(1, -1, -1000.0F, -1000.0F, 34.0F, 51.0F);
      this.cardBackH = this.board.acquire(1, -1, -1000.0F, -1000.0F, 34.0F, 51.0F);
      this.textBatch.addText(0.0F, -500.0F, resources.getString(R.string.WaitingForPlayer), 0, 30);
      this.cardOffsets2 = new int[300];
      // The fixed seed makes java.util.Random yield the same 300 values in [0, 360) on every run,
      // so the layout they drive repeats identically.
      Random random = new Random(3084L);

      for(int z = 0; z < 300; ++z) {
         this.cardOffsets2[z] = random.nextInt(360);
      }

   }

   /**
    * Delegates to touchCard at the centre of the given board region, passing -1 as the extra
    * argument. It does nothing until a game exists.
    */
   public void selectCard(int slotIndex) {
      if (this.game == null) {
         return;
      }

      Slot slot = this.board.regions[slotIndex];
      this.touchCard(slot.x, slot.y, slotIndex, -1);
   }

   /**
    * Same as selectCard but forwards a caller-supplied extra value to touchCard.
    */
   public void highlightCard(int slotIndex, int extra) {
      if (this.game == null) {
         return;
      }

      Slot slot = this.board.regions[slotIndex];
      this.touchCard(slot.x, slot.y, slotIndex, extra);
   }

   /**
    * Rebuilds the card-flight animation for one logged move from its packed integer. A zero entry
    * means no move and is ignored.
    */
   public void buildMoveAnimation(int moveIndex) {
      SolitaireGame currentGame = this.game;
      int move = currentGame.moveLog.moves[moveIndex];
      if (move == 0) {
         return;
      }

      // Packed move: target pile, source pile, target position, card index and a flag digit
      int target = move / 10000000 - 1;
      // Worked example: 91203051 gives target 9-1=8, source 12, targetIndex 3-1=2, cardIndex 5 and
      // flag 1. Source is stored without the -1 shift that target and targetIndex use.
      int source = move % 10000000 / 100000;
      int targetIndex = move % 100000 / 1000 - 1;
      int cardIndex = move % 1000 / 10;
      int flag = move % 10;
      int wasteOffset = 0;
      boolean isFlagged;
      if (flag == 1) {
         isFlagged = true;
      } else {
         isFlagged = false;
      }

      // Targets 0 to 14 are foundations and tableau, 16 is the stock draw, and every other target
      // animates toward the waste row.
      if (target < 15) {
         float fromX;
         float fromY;
         float toX;
         float toY;
         MoveAnimation animation;
         int animType;
         // Targets 7 and up are tableau columns 0 to 6 after subtracting 7. Sources follow the
         // same scheme: 0 to 3 are foundations and 7 and up are tableau.
         if (target >= 7) {
            // A single foundation card moving back onto a tableau column.
            if (source <= 3) {
               target -= 7;
               Slot[] regions = this.board.regions;
               Slot fromSlot = regions[this.foundationIds[source]];
               float startX = fromSlot.x;
               float startY = fromSlot.y;
               Slot toSlot = regions[this.tableauIds[target]];
               float endX = toSlot.x;
               // The landing y depends on the flag and on where in the destination column the card
               // ends up.
               float endY = this.getCardY(toSlot, isFlagged, target, targetIndex);
               this.dragPile.reset();
               this.dragPile.cards.add(this.game.foundations[source][cardIndex]);
               this.dragPile.start(startX, startY, endX, endY, 47);
               return;
            }

            source -= 7;
            target -= 7;
            Slot[] regions = this.board.regions;
            int[] ids = this.tableauIds;
            Slot fromSlot = regions[ids[source]];
            fromX = fromSlot.x;
            // The card's y is measured from the top edge of the column region plus that card's
            // stored offset and a fixed 40.
            fromY = fromSlot.y - fromSlot.halfHeight + this.cardOffsets[source][cardIndex] + 40.0F;
            Slot toSlot = regions[ids[target]];
            toX = toSlot.x;
            toY = this.getCardY(toSlot, isFlagged, target, targetIndex);
            this.dragPile.reset();

            // Every card from cardIndex to the first empty slot moves together, since a tableau
            // move carries the whole run above it. A column holds at most 20 entries.
            for(; cardIndex < 20; ++cardIndex) {
               Card[][] tableau = this.game.tableau;
               if (tableau[source][cardIndex] == null) {
                  break;
               }

               this.dragPile.cards.add(tableau[source][cardIndex]);
            }

            animation = this.dragPile;
            animType = 77;
         } else {
            // Foundation-to-foundation moves have no animation here.
            if (source <= 3) {
               return;
            }

            Slot[] regions = this.board.regions;
            int[] ids = this.tableauIds;
            int column = source - 7;
            Slot fromSlot = regions[ids[column]];
            fromX = fromSlot.x;
            fromY = fromSlot.y - fromSlot.halfHeight + this.cardOffsets[column][cardIndex] + 40.0F;
            Slot toSlot = regions[this.foundationIds[target]];
            toX = toSlot.x;
            toY = toSlot.y;
            this.dragPile.reset();
            this.dragPile.cards.add(this.game.tableau[column][cardIndex]);
            animation = this.dragPile;
            animType = 47;
         }

         animation.start(fromX, fromY, toX, toY, animType);
      } else if (target == 16) {
         Slot[] regions = this.board.regions;
         Slot fromSlot = regions[this.cardBackB];
         float startX = fromSlot.x;
         float startY = fromSlot.y;
         Slot toSlot = regions[this.cardBackA];
         float endX = toSlot.x;
         float endY = toSlot.y;
         // The card that flies is the last waste card. With an empty waste, index 0 (wasteOffset)
         // is used instead of -1.
         int wasteCount = currentGame.getWasteCount();
         this.dragPile.reset();
         ArrayList<Card> cards = this.dragPile.cards;
         ArrayList<Card> stock = this.game.stockAndWaste;
         int last = wasteCount - 1;
         cards.add(stock.get(last >= 0 ? last : wasteOffset));
         // Animation type 217 is chosen when the waste count is zero at start time, and 17
         // otherwise.
         this.dragPile.start(startX, startY, endX, endY, this.game.getWasteCount() == 0 ? 217 : 17);
      } else {
         float fromX;
         float fromY;
         float toX;
         float toY;
         MoveAnimation animation;
         int animType;
         if (source <= 3) {
            Slot[] regions = this.board.regions;
            Slot fromSlot = regions[this.foundationIds[source]];
            fromX = fromSlot.x;
            fromY = fromSlot.y;
            int wasteCount = currentGame.getWasteCount();
            // The waste fan shows at most three positions, so the slot offset is clamped to 0, 1
            // or 2.
            if (wasteCount > 2) {
               wasteOffset = 2;
            } else if (wasteCount >= 0) {
               wasteOffset = wasteCount;
            }

            Slot wasteSlot = this.board.regions[this.cardBackB];
            // Each fanned waste card sits 23 units right of the previous one. The landscape base x
            // is fixed, while the portrait base tracks halfWidth.
            toX = this.landscape ? wasteOffset * 23 + 71.42856F : this.halfWidth - 116.0F + wasteOffset * 23.0F;
            toY = wasteSlot.y;
            this.animPile.reset();
            this.dragPile.reset();
            this.dragPile.cards.add(this.game.foundations[source][cardIndex]);
            animation = this.dragPile;
            animType = 42;
         } else {
            source -= 7;
            Slot fromSlot = this.board.regions[this.tableauIds[source]];
            fromX = fromSlot.x;
            fromY = fromSlot.y - fromSlot.halfHeight + this.cardOffsets[source][cardIndex] + 40.0F;
            int wasteCount = currentGame.getWasteCount();
            if (wasteCount > 2) {
               wasteOffset = 2;
            } else if (wasteCount >= 0) {
               wasteOffset = wasteCount;
            }

            Slot wasteSlot = this.board.regions[this.cardBackB];
            toX = this.landscape ? wasteOffset * 23 + 71.42856F : this.halfWidth - 116.0F + wasteOffset * 23.0F;
            toY = wasteSlot.y;
            this.animPile.reset();
            this.dragPile.reset();
            this.dragPile.cards.add(this.game.tableau[source][cardIndex]);
            animation = this.dragPile;
            animType = 72;
         }

         animation.start(fromX, fromY, toX, toY, animType);
         // The animPile is parked off screen with type 16 alongside the real flight.
         this.animPile.start(-1000.0F, -1000.0F, -1000.0F, -1000.0F, 16);
      }
   }

   /**
    * Only sets pendingRedraws to 1; the rest of the game-over handling is driven by that flag
    * elsewhere.
    */
   public void markGameOver() {
      this.pendingRedraws = 1;
   }
}
