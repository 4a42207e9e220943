/*
 * Runs the settings screen, where the player steps through a sorted language list and a theme list
 * with prev/next buttons, edits four player names, and on Android can buy ad removal through a
 * checkbox. A four-state chain drives it. In Starting, updateLayers queues and fetches assets,
 * builds the labels and fields, restores preferences and slides both stages in. The first finished
 * slide-in moves to Showing, which rechecks owned products about once a second. The exit button
 * saves preferences and slides everything out, and the end of that slide opens the main menu.
 */
package app.about;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import services.AdsService;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import codec.StatusEncoder;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.Texture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.soltelix.libgdxutil.game.DirectedGame;
import net.soltelix.libgdxutil.game.GameScreen;
import net.soltelix.libgdxutil.game.GameConfig;
import net.soltelix.libgdxutil.game.Layer;
import net.soltelix.libgdxutil.game.SlidingButton;
import net.soltelix.libgdxutil.game.SceneObject;

import statemachine.StateNode;

import transitions.ScreenTransition;

import widgets.PlayerNameField;

/**
 * The constructor starts the scene in Starting and wires the state transitions before the first
 * update runs.
 */
public class SettingsScene extends GameScreen<SettingsScene.SceneState> {

	/**
	 * Used as the logger tag for every touch and ad-check message.
	 */
	public final String className = SettingsScene.class.getName();

	/**
	 * Shared text colour for the option titles, the language and theme labels, and the checkbox
	 * text.
	 */
	private static final Color dimColor = new Color(0.2f, 0.2f, 0.2f, 1);

	/**
	 * Filled by setupPlayerAreas; index i here pairs with index i of playerNameFields and
	 * playerAreaFields, which getNameField and getAreaField rely on.
	 */
	private PlayerNameField[] playerLabels = new PlayerNameField[4];

	/**
	 * Filled by setupTitles in titleKeys iteration order; the three slots match the three keys put
	 * there.
	 */
	private Label[] optionLabels = new Label[3];

	/**
	 * Static and shared by every instance; setupTitles puts the same three keys each time, so it
	 * never grows past three entries.
	 */
	private static final Map<String, String> titleKeys;

	/**
	 * Created only on mobile by setupInputFields; selectField, deselectField and the mobile entry
	 * branch use it.
	 */
	private SlidingButton inputFieldShadow;

	/**
	 * Target position, in guiLayer coordinates, that a selected name field slides to; set only on
	 * mobile.
	 */
	private Rectangle inputFieldBounds;

	/**
	 * Display name to language code; saveSettings uses it to turn the selected display name back
	 * into a code.
	 */
	private Map<String, String> languageNames = new HashMap<>();

	/**
	 * Sorted display names; languageIndex points into this list.
	 */
	private ArrayList<String> languageNameList = new ArrayList<>();

	/**
	 * Holds only "classic", added by setupThemes.
	 */
	private ArrayList<String> themeNames = new ArrayList<>();

	/**
	 * Target position, in guiLayer coordinates, for the text area of a selected player field.
	 */
	private Rectangle inputAreaBounds;

	/**
	 * Read once in loadSound with a default of true; gates every click sound in this scene.
	 */
	private boolean soundEnabled;

	private Sound clickSound;

	private SlidingButton langPrevButton;

	private SlidingButton langNextButton;

	/**
	 * Starts at 0, so the first label shows the alphabetically first language until
	 * restoreSettings changes it.
	 */
	private int languageIndex = 0;

	private int themeIndex = 0;

	private SlidingButton themePrevButton;

	private SlidingButton themeNextButton;

	/**
	 * The player field currently raised on mobile, or null; selectField and deselectField keep it
	 * in step with the slide positions.
	 */
	private TextField selectedField = null;

	private BitmapFont regularFont;

	private BitmapFont titleFont;

	/**
	 * Created only on Android, and every use below sits behind an Android platform check.
	 */
	private CheckBox adsCheckbox;

	private Label languageLabel;

	private Label themeLabel;

	/**
	 * Sliding buttons wrapping the name field background images; index i pairs with
	 * playerLabels[i].
	 */
	private SlidingButton[] playerNameFields = new SlidingButton[4];

	/**
	 * Sliding buttons wrapping the PlayerNameField text fields themselves.
	 */
	private SlidingButton[] playerAreaFields = new SlidingButton[4];

	/**
	 * Localized strings fetched from the settings asset; the source of the titles and the checkbox
	 * text.
	 */
	private Properties settingsStrings;

	/**
	 * Seconds left until the next owned-products check.
	 */
	private float adsRetryTimer = 1;

	/**
	 * Every sliding button reports the end of its exit slide, so this flag lets only the first
	 * report start the menu transition.
	 */
	private boolean menuRequested = false;

	/**
	 * The check runs on the first frame after the timer reaches zero, and the timer then resets to
	 * 1. At about 0.0167 s per frame, the countdown takes roughly 60 frames, so checks come a
	 * little over a second apart.
	 */
	private void updateAdsTimer(float deltaTime) {
		if (adsRetryTimer <= 0) {
			updateAdsCheckbox2();
			adsRetryTimer = 1;
		} else
			adsRetryTimer -= deltaTime;
	}

	/**
	 * The game singleton is cast to AdsService when the scene is built, so a game that does not
	 * implement it throws ClassCastException here.
	 */
	private final AdsService adsService = (AdsService) DirectedGame.getInstance();

	public SettingsScene() {
		super(SceneState.Starting);

		setupStateMachine();
		clearColor = new Color(0f, 0f, 0f, 1f);
	}

	/**
	 * An out-of-range index returns null and changes nothing, which lets the arrow handlers pass
	 * languageIndex ± 1 without bounds checks. With three languages at index 2, next passes 3 and
	 * nothing happens. A valid index hides the prev arrow at 0 and the next arrow at the last
	 * index, then updates the label and the index.
	 */
	private String selectLanguage(int index) {
		String newLang = null;
		if (index >= 0 && index < languageNameList.size()) {
			if (index == 0)
				langPrevButton.getActor().setVisible(false);
			else
				langPrevButton.getActor().setVisible(true);
			if (index == languageNameList.size() - 1)
				langNextButton.getActor().setVisible(false);
			else
				langNextButton.getActor().setVisible(true);
			newLang = languageNameList.get(index);
			languageLabel.setText(newLang.toUpperCase());
			languageIndex = index;
		}
		return newLang;
	}

	/**
	 * Works like selectLanguage; with the single "classic" theme, index 0 hides both arrows.
	 */
	private String selectTheme(int index) {
		String newTheme = null;
		if (index >= 0 && index < themeNames.size()) {
			if (index == 0)
				themePrevButton.getActor().setVisible(false);
			else
				themePrevButton.getActor().setVisible(true);
			if (index == themeNames.size() - 1)
				themeNextButton.getActor().setVisible(false);
			else
				themeNextButton.getActor().setVisible(true);
			newTheme = themeNames.get(index);
			themeLabel.setText(newTheme.toUpperCase());
			themeIndex = index;
		}
		return newTheme;
	}

	/**
	 * Mobile only: taps on a text field raise it, taps elsewhere lower the raised field, and
	 * return lowers it too. Each touchDown returns false, so these listeners never claim the
	 * touch.
	 */
	private void registerInputListeners() {
		foregroundLayer.stage.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (event.getTarget() instanceof TextField) {
					// the user selected a text field
					if (soundEnabled) {
						clickSound.play(0.8f);
					}
					selectField((TextField) event.getTarget());
				} else {
					// deselectField returns false when nothing was raised, so the sound, the focus
					// clear and the keyboard hide happen only when a field was actually lowered.
					if (deselectField()) {
						if (soundEnabled) {
							clickSound.play(0.8f);
						}
						// tell the stage to deselect any active field
						foregroundLayer.stage.setKeyboardFocus(null);
						// hide the on screen keyboard
						Gdx.input.setOnscreenKeyboardVisible(false);
					}
				}
				return false;
			}
		});

		// The checkbox exists only on Android, so the listener is attached only there.
		if (DirectedGame.getPlatformType() == Application.ApplicationType.Android) {
			// attach touch listener to ads checkbox
			guiLayer.stage.addButtonListener("ads_checkbox", new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// A disabled box means ad removal is already owned, so the touch is ignored.
					if (adsCheckbox.isDisabled() == false) {
						DirectedGame.getLogger().log(className, "Touch down on ads_checkbox");
						// A purchase starts only while the box shows unchecked.
						if (!adsCheckbox.isChecked()) {
							removeAds();
						}
						return true;
					} else {
						return false;
					}
				}
			});
		}

		guiLayer.stage.addListener(new InputListener() {
			@Override
			public boolean keyTyped(InputEvent event, char character) {
				// detect when the user presses the return key
				int returnKey = (int) '\n';

				if (DirectedGame.getPlatformType() == Application.ApplicationType.iOS) {
					returnKey = (int) '\r';
				}

				// Only a return typed into a text field lowers it; other keys go through
				// unchanged.
				if (event.getTarget() instanceof TextField && (int) character == returnKey) {
					if (deselectField()) {
						if (soundEnabled) {
							clickSound.play(0.8f);
						}
						// hide the on screen keyboard
						Gdx.input.setOnscreenKeyboardVisible(false);
						// tell the stage to deselect any active field
						guiLayer.stage.setKeyboardFocus(null);
					}
				}
				return super.keyTyped(event, character);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (event.getTarget() instanceof TextField) {
					// the user selected a text field
					if (soundEnabled) {
						clickSound.play(0.8f);
					}
					selectField((TextField) event.getTarget());
				} else {
					if (deselectField()) {
						if (soundEnabled) {
							clickSound.play(0.8f);
						}
						// tell the stage to deselect any active field
						guiLayer.stage.setKeyboardFocus(null);
						// hide the on screen keyboard
						Gdx.input.setOnscreenKeyboardVisible(false);
					}
				}
				return false;
			}
		});
	}

	/**
	 * The shadow snaps to its end at once while the name and area buttons slide back over 0.2 s.
	 * Returns true only when a field was raised, which tells callers to play the sound, clear
	 * focus and hide the keyboard.
	 */
	private boolean deselectField() {
		// deselect any selected player name field and return true
		// otherwise return false
		if (selectedField == null) {
			return false;
		}

		// snap the field shadow, then deselect field
		inputFieldShadow.snapToEnd();

		SlidingButton fieldButton = getNameField(selectedField);
		SlidingButton areaButton = getAreaField(selectedField);

		// move player name and area input fields to their starting positions
		fieldButton.moveToStart(0.2f);
		areaButton.moveToStart(0.2f);

		// set selectedField control to null
		selectedField = null;

		return true;
	}

	/**
	 * Fills a 1 by 9/16 rectangle (0.5625 high) in the background viewport with a vertical
	 * gradient. ShapeRenderer takes the colours as bottom-left, bottom-right, top-right, top-left,
	 * so dark grey runs along the bottom and light grey along the top.
	 */
	private void renderBackground(float delta) {
		backgroundLayer.viewport.apply();
		backgroundLayer.shapeRenderer.begin();
		backgroundLayer.shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
		backgroundLayer.shapeRenderer.rect(0, 0, 1f, 9f / 16f, Color.DARK_GRAY, Color.DARK_GRAY, Color.LIGHT_GRAY, Color.LIGHT_GRAY);
		backgroundLayer.shapeRenderer.end();
	}

	/**
	 * Tapping the raised field again does nothing. Tapping another field first lowers the current
	 * one, so at most one field is raised at a time.
	 */
	private void selectField(TextField field) {
		if (selectedField != null) {
			if (selectedField == field) {
				// field was already selected
				return;
			} else {
				// another field is currently selected
				deselectField();
			}
		}

		SlidingButton fieldButton = getNameField(field);
		SlidingButton areaButton = getAreaField(field);

		// move the name field to the input field position and snap the
		// field shadow when the movement ends
		fieldButton.getActor().addAction(
				Actions.sequence(Actions.moveTo(inputFieldBounds.getX(), inputFieldBounds.getY(), 0.2f), new Action() {
					// Runs once, after the 0.2 s move ends, and returns true so the sequence
					// finishes; the shadow therefore snaps in only when the field has arrived.
					@Override
					public boolean act(float delta) {
						inputFieldShadow.snapToStart();
						return true;
					}
				}));

		areaButton.getActor().addAction(
				Actions.moveTo(inputAreaBounds.getX(), inputAreaBounds.getY(), 0.2f));

		// remember the selected field
		selectedField = field;

	}

	/**
	 * Matches by reference against playerLabels, so any other text field gives null.
	 */
	private SlidingButton getNameField(TextField field) {
		// return the name field associated with the given label
		for (int i = 0; i < 4; i++) {
			if (field == playerLabels[i]) {
				return playerNameFields[i];
			}
		}
		return null;
	}

	private SlidingButton getAreaField(TextField field) {
		// return the area field associated with the given label
		for (int i = 0; i < 4; i++) {
			if (field == playerLabels[i]) {
				return playerAreaFields[i];
			}
		}
		return null;
	}

	/**
	 * Android only. The on/off drawables come from layout images, and the bounds are scaled from
	 * foreground to gui coordinates. The box is registered as "ads_checkbox", the name
	 * registerInputListeners attaches its listener to.
	 */
	private void createAdsCheckbox() {
		if (DirectedGame.getPlatformType() == Application.ApplicationType.Android) {
			Image checkOn = layout.getObject("ads_checkbox_on").genImage();
			Image checkOff = layout.getObject("ads_checkbox_off").genImage();
			CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle(checkOff.getDrawable(),
					checkOn.getDrawable(), regularFont, dimColor);
			Rectangle normBounds = layout.getObject("no_ads_box").getBounds();
			Rectangle scaledBounds =
					Layer.scaleRect(normBounds, foregroundLayer, guiLayer);
			adsCheckbox = new CheckBox(settingsStrings.getProperty("disable_ads"), checkBoxStyle);
			adsCheckbox.setBounds(scaledBounds.x, scaledBounds.y, scaledBounds.width, scaledBounds.height);
			guiLayer.stage.addButton("ads_checkbox", adsCheckbox);
		}
	}

	/**
	 * The fonts must already be in the asset manager. Linear filtering smooths glyphs drawn at
	 * scaled sizes.
	 */
	private void loadFonts() {
		regularFont = DirectedGame.getAssetManager().get("@fonts/regular.fnt");
		regularFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		titleFont = DirectedGame.getAssetManager().get("@fonts/title.fnt");
		titleFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	}

	/**
	 * The shadow becomes a gui button, and both target rectangles are converted from foreground to
	 * gui coordinates so they match where the gui buttons move.
	 */
	private void setupInputFields() {
		SceneObject fieldShadowObject = layout.getObject("hl_input_field_shadow");
		Image fieldShadow = fieldShadowObject.genImage();
		Layer.addScaledButton(fieldShadowObject, fieldShadow, foregroundLayer, guiLayer);
		inputFieldShadow =
				guiLayer.stage.addButton("hl_input_field_shadow", fieldShadow);
		SceneObject inputFieldObject = layout.getObject("hl_input_field");
		inputFieldBounds = Layer.scaleBoundsOf(inputFieldObject, foregroundLayer, guiLayer);
		SceneObject inputAreaObject = layout.getObject("hl_input_field_area");
		inputAreaBounds = Layer.scaleBoundsOf(inputAreaObject, foregroundLayer, guiLayer);
	}

	/**
	 * The layout object's bounds are in foreground coordinates and are scaled to the gui layer.
	 * The text is centred both ways, and registering the label under its layout key makes it slide
	 * in and out with the other gui buttons.
	 */
	private Label createLabel(String labelKey, String text, BitmapFont font, Color color) {
		SceneObject sceneObject = layout.getObject(labelKey);
		// get object bounds and transform them for the current viewport
		Rectangle objBounds = new Rectangle(sceneObject.getX(), sceneObject.getY(),
				sceneObject.getWidth(), sceneObject.getHeight());
		objBounds = Layer.scaleRect(objBounds, foregroundLayer,
				guiLayer);

		// create and position label
		Label label = new Label(text, new Label.LabelStyle(font, color));

		label.setBounds(objBounds.x, objBounds.y, objBounds.width, objBounds.height);
		label.setAlignment(Align.center, Align.center);

		guiLayer.stage.addButton(labelKey, label);
		return label;
	}

	/**
	 * GameConfig.languageNames maps code to display name. languageNames inverts it to display name to code,
	 * and languageNameList is sorted by display name, so indexes follow alphabetical order. If two
	 * codes share a display name, the map keeps the last one iterated while the list holds the
	 * name twice.
	 */
	private void setupLanguages() {

		Map<String, String> langs = GameConfig.languageNames;

		Iterator<Map.Entry<String, String>> it = langs.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> pair = it.next();
			languageNames.put(pair.getValue(), pair.getKey());
			languageNameList.add(pair.getValue());
		}

		Collections.sort(languageNameList);

		// An empty GameConfig.languageNames makes get(0) throw IndexOutOfBoundsException here.
		languageLabel = createLabel("area_puzzle_lang",
				languageNameList.get(languageIndex).toUpperCase(), regularFont, dimColor);

		// Both arrows are looked up on the foreground stage, so they must already be registered
		// there.
		langPrevButton = foregroundLayer.stage
				.getButton("lang_prev");
		langNextButton = foregroundLayer.stage
				.getButton("lang_next");

	}

	/**
	 * Keys run player_name_field_1 to _4 for indexes 0 to 3.
	 */
	private void setupNameFields() {

		for (int i = 0; i < 4; i++) {
			String key = "player_name_field_" + Integer.toString(i + 1);
			SceneObject sceneObject = layout.getObject(key);

			Image nameField = sceneObject.genImage();
			nameField = Layer.addScaledButton(sceneObject, nameField,
					foregroundLayer, guiLayer);
			playerNameFields[i] = guiLayer.stage.addButton(key, nameField);
		}

	}

	/**
	 * The cursor and selection graphics come from the misc scene, not the settings layout. Each
	 * field gets the placeholder "PLAYER n" and at most 32 characters, and is stored at the same
	 * index in playerAreaFields and playerLabels.
	 */
	private void setupPlayerAreas() {

		Image cursor = scene.getObject("text_cursor").genImage();
		TiledDrawable selectionDrawable = new TiledDrawable(scene
				.getObject("text_sel_bkg").getTextureRegion());

		TextField.TextFieldStyle playerAreaStyle = new TextField.TextFieldStyle(
				regularFont, Color.DARK_GRAY, cursor.getDrawable(), selectionDrawable, null);

		for (int i = 0; i < 4; i++) {
			String playerNumber = Integer.toString(i + 1);
			String key = "player_area_" + playerNumber;
			SceneObject sceneObject = layout.getObject(key);

			PlayerNameField playerArea = new PlayerNameField(
					"PLAYER " + playerNumber, playerAreaStyle);
			Rectangle scaledBounds = Layer
					.scaleBoundsOf(sceneObject, foregroundLayer, guiLayer);
			playerArea.setBounds(scaledBounds.getX(), scaledBounds.getY(), scaledBounds.getWidth(),
					scaledBounds.getHeight());
			playerArea.setMaxLength(32);
			playerAreaFields[i] = guiLayer.stage.addButton(key, playerArea);
			playerLabels[i] = playerArea;

		}

	}

	/**
	 * Only queues the fonts; loadFonts fetches them.
	 */
	private void queueFonts() {
		DirectedGame.getAssetManager().load("@fonts/regular.fnt", BitmapFont.class);
		DirectedGame.getAssetManager().load("@fonts/title.fnt", BitmapFont.class);
	}

	private void loadSound() {
		soundEnabled = DirectedGame.preferences.getBoolean("sound_enabled", true);
		clickSound = DirectedGame.getAssetManager().get("@sounds/click.wav");
	}

	private void queueSound() {
		DirectedGame.getAssetManager().load("@sounds/click.wav",
				Sound.class);
	}

	private void queueSettings() {
		DirectedGame.getAssetManager().load("@strings/settings.xml", Properties.class);
	}

	/**
	 * Stored code, then display name through GameConfig, then index in the sorted list. If any
	 * step misses, the language stays at index 0. For example, a stored code whose display name
	 * sorts second selects index 1.
	 */
	private void restoreSettings() {

		// puzzle language
		String puzzleLanguage = DirectedGame.preferences.getString("puzzle_language",
				DirectedGame.getDefaultLanguage());
		Map<String, String> langs = GameConfig.languageNames;

		if (langs.containsKey(puzzleLanguage)) {
			String fullName = langs.get(puzzleLanguage);
			if (languageNames.containsKey(fullName)) {
				int langIndex = languageNameList.indexOf(fullName);
				if (langIndex != -1) {
					selectLanguage(langIndex);
				}
			}
		}

		String theme = DirectedGame.preferences.getString("theme", "classic");

		// A local index; selectTheme stores it in the field.
		int themeIndex = themeNames.indexOf(theme);

		if (themeIndex != -1) {
			selectTheme(themeIndex);
		}

		// Player names default to "PLAYER 1" through "PLAYER 4".
		for (int i = 0; i < playerLabels.length; i++) {
			// retrieve player names from preferences and set labels
			String propName = "player_name_" + Integer.toString(i + 1);
			String playerName = DirectedGame.preferences.getString(propName,
					"PLAYER " + Integer.toString(i + 1));
			playerLabels[i].setText(playerName);
		}

	}

	/**
	 * Only forward transitions are added, so the states form a single chain: Starting, Entering,
	 * Showing, Exiting.
	 */
	private void setupStateMachine() {
		// root state
		StateNode<SceneState> starting = currentState;

		// transitions
		StateNode starts = new StateNode<>(SceneState.Entering,
				starting);
		StateNode show = new StateNode<>(SceneState.Showing,
				currentState);
		StateNode ends = new StateNode<>(SceneState.Exiting,
				currentState);
		starting.addTransition(starts);
		starts.addTransition(show);
		show.addTransition(ends);

	}

	private void loadSettings() {
		settingsStrings = DirectedGame.getAssetManager()
				.get("@strings/settings.xml");
	}

	/**
	 * Sorting keeps theme indexes alphabetical, like the language list.
	 */
	private void setupThemes() {
		themeNames.add("classic");

		Collections.sort(themeNames);

		themeLabel = createLabel("area_theme_name",
				themeNames.get(themeIndex).toUpperCase(), regularFont, dimColor);

		themePrevButton = foregroundLayer.stage
				.getButton("theme_prev");
		themeNextButton = foregroundLayer.stage
				.getButton("theme_next");

	}

	/**
	 * layout holds the settings screen; scene holds the misc graphics used for the text cursor and
	 * selection.
	 */
	private void loadScenes() {
		// load settings layout
		layout = loadLayout("@scenes/settings.json");

		// load misc scene
		scene = loadLayout("@scenes/misc.json");

	}

	private void createOptionLabel(int labelIndex, String key, String langString) {
		optionLabels[labelIndex] = createLabel(key, langString, titleFont,
				dimColor);
	}

	/**
	 * optionLabels is filled in HashMap iteration order, which need not match the order of the put
	 * calls.
	 */
	private void setupTitles() {

		titleKeys.put("puzzle_lang_title",
				settingsStrings.getProperty("puzzle_lang_title"));
		titleKeys.put("player_names_title",
				settingsStrings.getProperty("player_names_title"));
		titleKeys.put("theme_title", settingsStrings.getProperty("theme_title"));

		int cnt = 0;
		for (Map.Entry<String, String> entry : titleKeys.entrySet()) {
			createOptionLabel(cnt, entry.getKey(), entry.getValue());
			cnt++;
		}

	}

	private boolean isMobile() {
		return DirectedGame.getPlatformType() == Application.ApplicationType.Android
				|| DirectedGame.getPlatformType() == Application.ApplicationType.iOS;
	}

	/**
	 * The selected display name is mapped back to its code and lowercased; player names are stored
	 * exactly as typed. The ads status is stored only on Android once the checkbox is disabled,
	 * meaning removal was seen as owned. flush writes everything at once.
	 */
	private void saveSettings() {
		String lang = languageNames.get(languageNameList.get(languageIndex))
				.toLowerCase();
		String theme = themeNames.get(themeIndex).toLowerCase();

		DirectedGame.preferences.putString("puzzle_language", lang);
		DirectedGame.preferences.putString("theme", theme);

		for (int i = 0; i < playerLabels.length; i++) {
			String playerKey = "player_name_" + Integer.toString(i + 1);
			String playerName = playerLabels[i].getText();
			DirectedGame.preferences.putString(playerKey, playerName);
		}

		// The platform check comes first, so adsCheckbox, which is null off Android, is never read
		// there.
		if (DirectedGame.getPlatformType() == Application.ApplicationType.Android
				&& adsCheckbox.isDisabled()) {
			String newAdsStatus = StatusEncoder
					.encode(adsService.getAdsStatus());
			DirectedGame.preferences.putString("ads_status", newAdsStatus);
		}

		DirectedGame.preferences.flush();

	}

	private void removeAds() {
		adsService.purchase("ads_removal");
	}

	/**
	 * Running an update with zero time makes the Starting setup happen as soon as the scene is
	 * entered.
	 */
	@Override
	public void onEnter() {
		// set-up scene for entrance
		updateLayers(0f);
	}

	@Override
	public void onResume() {
	}

	/**
	 * In Starting, the whole build runs in one call, and order matters. Fonts and strings must be
	 * fetched before labels and the checkbox use them. Languages, themes and player fields must
	 * exist before restoreSettings fills them. On mobile, the shadow must exist before the entry
	 * branch freezes it.
	 */
	@Override
	public void updateLayers(float deltaTime) {
		super.updateLayers(deltaTime);
		switch (getCurrentState()) {
			case Starting:
				// initialize ads service
				adsService.registerProduct("ads_removal");
				adsService.initialize();
				// queue scene assets
				queueFonts();
				queueSettings();
				queueSound();
				loadScenes();
				addButtonsToScene();
				loadFonts();
				loadSettings();
				setupLanguages();
				setupThemes();
				setupTitles();
				createAdsCheckbox();
				loadSound();
				// only use the on screen keyboard on mobile
				if (isMobile()) {
					setupInputFields();
				}
				setupNameFields();
				setupPlayerAreas();
				restoreSettings();
				if (isMobile()) {
					// Buttons snap to their end positions, then showAll slides them back in over
					// 0.2 s.
					foregroundLayer.stage.snapAllToEnd();
					foregroundLayer.stage
							.showAll(0.2f);
					guiLayer.stage.snapAllToEnd();
					// keep the field shadow in place while the gui stage
					// starts moving
					inputFieldShadow.setFrozen(true);
					guiLayer.stage.showAll(0.2f);
					inputFieldShadow.setFrozen(false);
				} else {
					foregroundLayer.stage.snapAllToEnd();
					foregroundLayer.stage
							.showAll(0.2f);
					guiLayer.stage.snapAllToEnd();
					guiLayer.stage.showAll(0.2f);
				}
				// Entering then waits for onMoveToStartEnd to reach Showing.
				changeState(SceneState.Entering);
				break;
			case Showing:
				// update checkbox each second
				if (DirectedGame.getPlatformType() == Application.ApplicationType.Android &&
						adsCheckbox.isDisabled() == false) {
					updateAdsTimer(deltaTime);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onMoveToStartBegin(SlidingButton button) {
		// do nothing here
	}

	/**
	 * The first slide-in to finish moves Entering to Showing; later reports and field slides
	 * during Showing change nothing.
	 */
	@Override
	public void onMoveToStartEnd(SlidingButton button) {
		switch (getCurrentState()) {
			case Entering:
				// trigger state change to Showing
				changeState(SceneState.Showing);
				break;
			default:
				break;
		}
	}

	@Override
	public void onMoveToEndBegin(SlidingButton button) {
		// do nothing here
	}

	@Override
	public void onMoveToEndEnd(SlidingButton button) {
		switch (getCurrentState()) {
			// Every button's slide ends here; only the first one goes back to the menu.
			case Exiting:
				if (!menuRequested) {
					menuRequested = true;
					// The menu screen comes in through a 0.5 s transition.
					DirectedGame.setScreenWithTransition(new MainMenuScreen(), ScreenTransition.create((0.5f)));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Attaches the exit and language arrow listeners. On mobile it adds the raise/lower field
	 * handling; on desktop, taps outside a text field only clear keyboard focus.
	 */
	@Override
	public void onShow() {

		// add listener to exit button
		foregroundLayer.stage
				.addButtonListener("button_exit_norm",
						new InputListener() {
							@Override
							public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
								DirectedGame.getLogger().log(className, "Touch down on button_exit_norm");
								// change state to Exiting and start scene exit
								if (getCurrentState() == SceneState.Showing) {
									if (soundEnabled) {
										clickSound.play(0.8f);
									}
									saveSettings();
									foregroundLayer.stage
											.hideAll(0.2f);
									guiLayer.stage.hideAll(0.2f);
									changeState(SceneState.Exiting);
									pause();
								}
								return true;
							}
						});

		foregroundLayer.stage
				.addButtonListener("lang_next", new InputListener() {
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						DirectedGame.getLogger().log(className, "Touch down on lang_next");
						if (soundEnabled) {
							clickSound.play(0.8f);
						}
						// Past the last language, selectLanguage returns null and nothing changes.
						selectLanguage(languageIndex + 1);
						return true;
					}

				});

		foregroundLayer.stage
				.addButtonListener("lang_prev", new InputListener() {
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						DirectedGame.getLogger().log(className, "Touch down on lang_prev");
						if (soundEnabled) {
							clickSound.play(0.8f);
						}
						selectLanguage(languageIndex - 1);
						return true;
					}
				});

		if (isMobile()) {
			registerInputListeners();
		} else {
			guiLayer.stage.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					if (event.getTarget() instanceof TextField) {
						// the user selected a text field
						if (soundEnabled) {
							clickSound.play(0.8f);
						}
					} else {
						// tell the stage to deselect any active field
						guiLayer.stage.setKeyboardFocus(null);
					}
					return false;
				}
			});
			foregroundLayer.stage.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// tell the stage to deselect any active field
					guiLayer.stage.setKeyboardFocus(null);
					return false;
				}
			});
		}

	}

	@Override
	public void onHide() {
		// do nothing here
	}

	@Override
	public void onExit() {
		// do nothing here
	}

	/**
	 * Entering Showing runs an immediate ad check, so the checkbox is correct without waiting for
	 * the one-second timer.
	 */
	public void changeState(SceneState newState) {
		// delegate to parent
		super.pushState(newState);

		// perform special logic based on the new state
		switch (newState) {
			case Showing:
				// run ad check
				if (DirectedGame.getPlatformType() == Application.ApplicationType.Android) {
					updateAdsCheckbox2();
				}
				break;
			default:
				break;
		}

	}

	/**
	 * A null product list leaves the checkbox and ads untouched. Owning ad removal checks and
	 * disables the box and hides ads, which also stops Showing's polling. Otherwise the box is
	 * enabled and unchecked and ads are shown.
	 */
	private void updateAdsCheckbox2() {
		DirectedGame.getLogger().log(className, "updateAdsCheckbox() called");
		ArrayList<String> owned = adsService.getOwnedProducts();
		if (owned == null) {
		} else if (owned.contains("ads_removal")) {
			adsCheckbox.setChecked(true);
			adsCheckbox.setDisabled(true);
			adsService.hideAds();
		} else {
			adsCheckbox.setDisabled(false);
			adsCheckbox.setChecked(false);
			adsService.showAds();
		}
	}

	/**
	 * Clears the screen, draws the gradient, then lets the base class draw its layers on top.
	 */
	@Override
	public void renderLayers(float deltaTime) {

		clearScreen();
		renderBackground(deltaTime);
		super.renderLayers(deltaTime);

	}

	/**
	 * The states run in declaration order through the chain built in setupStateMachine.
	 */
	enum SceneState {
		Starting, Entering, Showing, Exiting
	}

	static {

		titleKeys = new HashMap<>();

	}

}
