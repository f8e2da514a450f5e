/*
 * Loads the game's shared images, sounds and music into static fields so any screen can reach them
 * directly. load creates the main textures, cuts them into regions by pixel rectangle, loads the
 * sound effects and starts looping background music, while loadLogo fills the logo fields on its
 * own and initFullRegion builds one standalone region. playSound and playSoundAtVolume check the
 * sound setting in GameActivity.gameState before playing a loaded effect. reload refreshes every
 * texture that exists and restarts the music. Until load runs, the region arrays and sound slots
 * hold null.
 */
package com.obvora.drsolitaire;

import app.framework.GameHost;
import app.framework.Music;
import app.framework.Sound;
import app.render.Texture;
import app.render.TextureRegion;

public class GameAssets {
	/**
	 * Only indexes 0 and 1 are filled by load, both with the same rectangle; index 2 is not set
	 * here.
	 */
	public static final TextureRegion[] backgroundRegions = new TextureRegion[3];
	public static final TextureRegion[] uiRegions = new TextureRegion[50];
	/**
	 * Filled by the grid loop in load, one cell per index from 0 to 236.
	 */
	public static final TextureRegion[] flagRegions = new TextureRegion[237];
	public static final TextureRegion[] worldBigTiles = new TextureRegion[9];
	public static Texture worldTexture, optionTexture;
	/**
	 * loadLogo fills indexes 0 to 24; index 25 is not set here.
	 */
	public static final TextureRegion[] logoLetters = new TextureRegion[26];
	public static final TextureRegion[] toolbarButtons = new TextureRegion[12];
	public static TextureRegion cardFace, emptySlot;
	/**
	 * Row 0 is cut at y 213 and row 1 at y 177 on the card sheet, with 13 glyphs per row.
	 */
	public static final TextureRegion rankGlyphs[][] = new TextureRegion[2][13];
	public static final TextureRegion smallSuitIcons[] = new TextureRegion[4];
	public static final TextureRegion suitIcons[] = new TextureRegion[7];
	public static final TextureRegion slotMarks[] = new TextureRegion[2];
	public static final TextureRegion cardBacks[] = new TextureRegion[4];
	public static final TextureRegion toggleRegions[] = new TextureRegion[2];
	public static final TextureRegion[] slotRegions = new TextureRegion[6];
	public static final TextureRegion animationFrames[] = new TextureRegion[5];
	public static TextureRegion bannerRegion;
	public static final TextureRegion uiIcons[] = new TextureRegion[15];
	public static Texture uiTexture, cardTexture, backgroundTexture, animationTexture, logoTexture;
	public static TextureRegion fullTexture;
	public static TextureRegion logoDotA, logoDotB, logoDotC;
	public static TextureRegion logoRegion;
	public static Music pianoMusic = null;
	/**
	 * Twelve slots, but load leaves indexes 6 and 7 empty, so playing them does nothing because of
	 * the null check in playSoundAtVolume.
	 */
	public static Sound soundEffects[] = new Sound[12];

	public static void initFullRegion() {
		// Unlike every other region here, this one is built without a Texture object.
		fullTexture = new TextureRegion(128, 128, 0, 0, 128, 128);
	}

	public static void load(GameHost host) {
		// Textures are created first because every region below is cut from one of them.
		uiTexture = new Texture(host, "ui.png");
		cardTexture = new Texture(host, "card.png");
		backgroundTexture = new Texture(host, "background.png");
		animationTexture = new Texture(host, "animation.png");
		optionTexture = new Texture(host, "option.png");
		worldTexture = new Texture(host, "world.png");

		backgroundRegions[0] = new TextureRegion(backgroundTexture, 5, 5, 322, 402);
		backgroundRegions[1] = new TextureRegion(backgroundTexture, 5, 5, 322, 402);
		uiRegions[0] = new TextureRegion(uiTexture, 160, 5, 2, 58);
		uiRegions[1] = new TextureRegion(uiTexture, 5, 5, 150, 50);
		uiRegions[2] = new TextureRegion(uiTexture, 5, 55, 150, 94);
		uiRegions[3] = new TextureRegion(uiTexture, 5, 149, 150, 50);
		// Indexes 3, 4 and 5 share one rectangle, so they draw the same image.
		uiRegions[4] = new TextureRegion(uiTexture, 5, 149, 150, 50);
		uiRegions[5] = new TextureRegion(uiTexture, 5, 149, 150, 50);
		uiRegions[6] = new TextureRegion(uiTexture, 883, 301, 90, 90);
		uiRegions[7] = new TextureRegion(uiTexture, 883, 209, 90, 90);
		uiRegions[8] = new TextureRegion(uiTexture, 851, 496, 82, 82);
		uiRegions[9] = new TextureRegion(uiTexture, 523, 521, 74, 54);
		uiRegions[10] = new TextureRegion(uiTexture, 853, 450, 2, 2);
		uiRegions[11] = new TextureRegion(uiTexture, 853, 438, 2, 2);
		uiRegions[12] = new TextureRegion(uiTexture, 853, 426, 2, 2);
		uiRegions[13] = new TextureRegion(uiTexture, 853, 414, 2, 2);
		uiRegions[14] = new TextureRegion(uiTexture, 545, 5, 134, 44);
		uiRegions[15] = new TextureRegion(uiTexture, 681, 5, 122, 44);
		uiRegions[16] = new TextureRegion(uiTexture, 2, 572, 450, 450);
		uiRegions[17] = new TextureRegion(uiTexture, 4, 893, 290, 128);
		uiRegions[18] = new TextureRegion(uiTexture, 296, 893, 195, 128);
		uiRegions[19] = new TextureRegion(uiTexture, 493, 893, 242, 128);
		uiRegions[20] = new TextureRegion(uiTexture, 737, 893, 284, 128);
		uiRegions[21] = new TextureRegion(uiTexture, 865, 65, 116, 56);
		uiRegions[22] = new TextureRegion(uiTexture, 695, 326, 153, 51);
		uiRegions[23] = new TextureRegion(uiTexture, 747, 183, 116, 116);
		uiRegions[24] = new TextureRegion(uiTexture, 747, 65, 116, 116);
		uiRegions[25] = new TextureRegion(uiTexture, 599, 412, 82, 82);
		uiRegions[26] = new TextureRegion(uiTexture, 683, 412, 82, 82);
		uiRegions[27] = new TextureRegion(uiTexture, 767, 412, 82, 82);
		uiRegions[28] = new TextureRegion(uiTexture, 599, 496, 82, 82);
		uiRegions[29] = new TextureRegion(uiTexture, 683, 496, 82, 82);
		uiRegions[30] = new TextureRegion(uiTexture, 767, 496, 82, 82);
		uiRegions[31] = new TextureRegion(uiTexture, 805, 5, 134, 44);
		uiRegions[32] = new TextureRegion(uiTexture, 529, 5, 14, 44);
		uiRegions[33] = new TextureRegion(uiTexture, 224, 415, 82, 82);
		uiRegions[34] = new TextureRegion(uiTexture, 310, 415, 82, 82);
		uiRegions[35] = new TextureRegion(uiTexture, 396, 415, 82, 82);
		uiRegions[36] = new TextureRegion(uiTexture, 482, 415, 82, 82);
		uiRegions[37] = new TextureRegion(uiTexture, 454, 580, 180, 69);
		uiRegions[38] = new TextureRegion(uiTexture, 5, 449, 138, 50);
		uiRegions[39] = new TextureRegion(uiTexture, 5, 397, 138, 50);
		uiRegions[40] = new TextureRegion(uiTexture, 454, 652, 360, 330);
		uiRegions[41] = new TextureRegion(uiTexture, 816, 652, 30, 30);
		uiRegions[42] = new TextureRegion(uiTexture, 931, 412, 84, 84);
		uiRegions[43] = new TextureRegion(uiTexture, 899, 412, 30, 54);
		uiRegions[44] = new TextureRegion(uiTexture, 869, 412, 28, 28);
		uiRegions[45] = new TextureRegion(uiTexture, 935, 496, 82, 82);
		uiRegions[46] = new TextureRegion(uiTexture, 572, 324, 19, 52);
		uiRegions[47] = new TextureRegion(uiTexture, 594, 324, 19, 52);
		uiRegions[48] = new TextureRegion(uiTexture, 616, 324, 34, 52);
		uiRegions[49] = new TextureRegion(uiTexture, 653, 324, 33, 52);
		uiIcons[0] = new TextureRegion(uiTexture, 280, 411, 74, 74);
		uiIcons[1] = new TextureRegion(uiTexture, 362, 497, 2, 2);
		uiIcons[2] = new TextureRegion(uiTexture, 138, 495, 72, 68);
		uiIcons[3] = new TextureRegion(uiTexture, 2, 491, 40, 2);
		uiIcons[4] = new TextureRegion(uiTexture, 2, 411, 136, 78);
		uiIcons[5] = new TextureRegion(uiTexture, 140, 411, 68, 78);
		uiIcons[6] = new TextureRegion(uiTexture, 210, 411, 68, 78);
		uiIcons[7] = new TextureRegion(uiTexture, 212, 495, 72, 68);
		uiIcons[8] = new TextureRegion(uiTexture, 2, 495, 66, 66);
		uiIcons[9] = new TextureRegion(uiTexture, 70, 495, 66, 66);
		uiIcons[10] = new TextureRegion(uiTexture, 286, 495, 72, 68);
		uiIcons[11] = new TextureRegion(uiTexture, 329, 5, 124, 124);
		uiIcons[12] = new TextureRegion(uiTexture, 455, 5, 124, 124);
		uiIcons[13] = new TextureRegion(uiTexture, 581, 5, 124, 124);
		uiIcons[14] = new TextureRegion(uiTexture, 356, 417, 72, 68);

		// i steps by two while j steps by one across six columns, and each column yields a pair:
		// the even index takes y 183 and the odd index takes y 65. The step of 118 is the
		// 116-pixel width plus a 2-pixel gap, so j = 2 gives x 393 for toolbarButtons[4] and [5].
		for (int i = 0, j = 0; i < 12; i = i + 2, j++) {
			toolbarButtons[i] = new TextureRegion(uiTexture, 118 * j + 157, 183, 116, 116);
			toolbarButtons[i + 1] = new TextureRegion(uiTexture, 118 * j + 157, 65, 116, 116);
		}
		// Six 98x200 strips spaced 100 apart, so j = 5 starts at x 502.
		for (int j = 0; j < 6; j++)
			slotRegions[j] = new TextureRegion(uiTexture, 2 + j * 100, 2, 98, 200);
		// The four numbers read as x, y, width and height on the sheet: cardFace starts at x 5 and
		// is 120 wide, ending at 125, and emptySlot starts two pixels later at 127.
		cardFace = new TextureRegion(cardTexture, 5, 5, 120, 170);
		emptySlot = new TextureRegion(cardTexture, 127, 5, 120, 170);
		toggleRegions[0] = new TextureRegion(uiTexture, 815, 177, 98, 104);
		toggleRegions[1] = new TextureRegion(uiTexture, 915, 177, 98, 104);
		// Backs sit after emptySlot at x = 249 + 122i, so the fourth back (i = 3) starts at 615
		// and ends at 735.
		for (int i = 0; i < 4; i++)
			cardBacks[i] = new TextureRegion(cardTexture, 249 + i * 122, 5, 120, 170);
		slotMarks[0] = new TextureRegion(cardTexture, 635, 177, 88, 98);
		slotMarks[1] = new TextureRegion(cardTexture, 545, 177, 88, 98);
		smallSuitIcons[0] = new TextureRegion(cardTexture, 509, 213, 34, 34);
		smallSuitIcons[1] = new TextureRegion(cardTexture, 509, 177, 34, 34);
		smallSuitIcons[2] = new TextureRegion(cardTexture, 473, 177, 34, 34);
		smallSuitIcons[3] = new TextureRegion(cardTexture, 473, 213, 34, 34);
		suitIcons[0] = new TextureRegion(cardTexture, 305, 249, 98, 104);
		suitIcons[1] = new TextureRegion(cardTexture, 205, 249, 98, 104);
		suitIcons[2] = new TextureRegion(cardTexture, 105, 249, 98, 104);
		suitIcons[3] = new TextureRegion(cardTexture, 5, 249, 98, 104);
		suitIcons[4] = new TextureRegion(cardTexture, 5, 355, 104, 115);
		suitIcons[5] = new TextureRegion(cardTexture, 111, 355, 104, 115);
		suitIcons[6] = new TextureRegion(cardTexture, 217, 355, 104, 115);
		// Glyphs step 36 pixels, 34 wide plus a 2-pixel gap, so i = 12 starts at x 437 and ends at
		// 471, just left of the small suit icons at 473.
		for (int i = 0; i < 13; i++) {
			rankGlyphs[0][i] = new TextureRegion(cardTexture, 5 + 36 * i, 213, 34, 34);
			rankGlyphs[1][i] = new TextureRegion(cardTexture, 5 + 36 * i, 177, 34, 34);
		}

		animationFrames[0] = new TextureRegion(animationTexture, 112, 204, 38, 38);
		animationFrames[1] = new TextureRegion(animationTexture, 152, 204, 38, 38);
		animationFrames[2] = new TextureRegion(animationTexture, 192, 204, 38, 38);
		animationFrames[3] = new TextureRegion(animationTexture, 232, 204, 38, 38);
		animationFrames[4] = new TextureRegion(animationTexture, 272, 204, 38, 38);

		// Flags lie 20 to a row in 50x38 cells holding 48x36 images: the column is i % 20 and the
		// row is i / 20. The last flag, i = 236, is column 16 of row 11, at x 802 and y 420, so
		// the 237 flags span 12 rows with 17 in the last.
		for (int i = 0; i < 237; i++)
			flagRegions[i] = new TextureRegion(worldTexture, 2 + (i % 20) * 50, 2 + (i / 20) * 38, 48, 36);
		// A 3x3 grid starting at (600, 600) with a 140-pixel step, so i = 8 is at (880, 880) and
		// its 132-pixel tile ends at 1012.
		for (int i = 0; i < 9; i++)
			worldBigTiles[i] = new TextureRegion(worldTexture, 600 + (i % 3) * 140, 600 + (i / 3) * 140, 132, 132);
		// The banner spans x 250 to 593 on row 600, just left of the big tiles.
		bannerRegion = new TextureRegion(worldTexture, 250, 600, 343, 82);
		// Each sound keeps a fixed index, and callers of playSound pick it by that number.
		soundEffects[0] = host.getAudio().newSound("click.wav");
		soundEffects[1] = host.getAudio().newSound("connectPlayer.ogg");
		soundEffects[2] = host.getAudio().newSound("tick.ogg");
		soundEffects[3] = host.getAudio().newSound("fanfare.ogg");
		soundEffects[4] = host.getAudio().newSound("lose.ogg");
		soundEffects[5] = host.getAudio().newSound("success.ogg");
		soundEffects[8] = host.getAudio().newSound("clear.ogg");
		soundEffects[9] = host.getAudio().newSound("dontMove.ogg");
		soundEffects[10] = host.getAudio().newSound("flip.ogg");
		soundEffects[11] = host.getAudio().newSound("explosion.ogg");

		pianoMusic = host.getAudio().newMusic("oldstylepiano.ogg");
		// The music is configured and started only when the call returned an object. A null result
		// leaves pianoMusic null, which reload and other callers check.
		if (pianoMusic != null) {
			// The music loops at 30% volume so it plays on behind the sound effects.
			pianoMusic.setLooping(true);
			pianoMusic.setVolume(0.3f);
			// GameActivity.gameState must already be set when load runs, since reading a field
			// through a null reference throws a NullPointerException.
			if (!GameActivity.gameState.musicDisabled)
				pianoMusic.play();
		}
	}

	public static void playSound(int n) {
		// Plays at the full volume of 1.
		playSoundAtVolume(n, 1);
	}

	/**
	 * n must lie between 0 and 11, or the array access throws ArrayIndexOutOfBoundsException. The
	 * settings check comes first, so when sound is disabled the method returns before touching the
	 * array.
	 */
	public static void playSoundAtVolume(int n, float volume) {
		if (GameActivity.gameState.soundDisabled)
			return;

		if (soundEffects[n] != null)
			soundEffects[n].play(volume);

	}

	/**
	 * Independent of load, so it can run on its own. logoDotA and logoDotB are assigned one shared
	 * region object rather than two.
	 */
	public static void loadLogo(GameHost host) {
		logoTexture = new Texture(host, "logo.png");
		logoDotA = logoDotB = new TextureRegion(logoTexture, 307, 937, 2, 2);
		logoDotC = new TextureRegion(logoTexture, 307, 922, 2, 2);
		logoRegion = new TextureRegion(logoTexture, 12, 775, 286, 170);
		logoLetters[0] = new TextureRegion(logoTexture, 10, 950, 302, 72);
		// Fills logoLetters[1] to [24] from a 13-column grid with a 78-pixel step, so i = 13 wraps
		// to column 0 of row 1 at (6, 84).
		for (int i = 0; i < 24; i++)
			logoLetters[i + 1] = new TextureRegion(logoTexture, 6 + (i % 13) * 78, 6 + (i / 13) * 78, 72, 72);
	}

	/**
	 * Every texture is reloaded when it exists, so this is safe to call before load or loadLogo
	 * has run. Afterwards, the music resumes under the same musicDisabled rule used in load.
	 */
	public static void reload() {
		if (uiTexture != null)
			uiTexture.reload();
		if (cardTexture != null)
			cardTexture.reload();
		if (backgroundTexture != null)
			backgroundTexture.reload();
		if (animationTexture != null)
			animationTexture.reload();
		if (optionTexture != null)
			optionTexture.reload();
		if (worldTexture != null)
			worldTexture.reload();
		if (logoTexture != null)
			logoTexture.reload();
		
		// Only textures and music are handled here, and the sound effects are left as they are.
		if (pianoMusic != null && !GameActivity.gameState.musicDisabled)
			pianoMusic.play();

	}

}
