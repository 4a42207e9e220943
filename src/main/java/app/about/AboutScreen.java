/*
 * Shows a credits screen: labels for programming, design and music credits, a disclaimer and a
 * version line are placed from the about.json layout. They sit over a grey-to-white gradient, a
 * fan of 13 rotated lines that flicker at random, two spinning wheels and two particle emitters.
 * onEnter queues and fetches the assets, then updateLayers drives a three-state machine. Starting
 * slides everything in, onMoveToStartEnd advances to Showing, a touch on the exit button slides
 * everything out, and onMoveToEndEnd advances to Exiting, which switches to MainMenuScreen.
 * renderLayers draws the gradient, lines and stars before the base class draws its layers.
 */
package app.about;

import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.io.FileNotFoundException;
import java.util.Properties;

import transitions.ScreenTransition;
import app.cache.CacheVersionMigrator;
import statemachine.StateNode;

import net.soltelix.libgdxutil.game.DirectedGame;
import net.soltelix.libgdxutil.game.GameScreen;
import net.soltelix.libgdxutil.game.Layer;
import net.soltelix.libgdxutil.game.SceneObject;
import net.soltelix.libgdxutil.game.SlidingButton;

import com.badlogic.gdx.math.Rectangle;

public class AboutScreen extends GameScreen<AboutScreen.AboutState>
{

	/**
	 * Colours are packed RGBA8888 ints with alpha in the last byte; disclaimerColor is the only
	 * one below full opacity.
	 */
	private static final Color programmingTitleColor = new Color(0x971721ff);
	private static final Color programmingNameColor = new Color(0xbe2031ff);
	private static final Color designTitleColor = new Color(0x0a6f3fff);
	private static final Color designNameColor = new Color(0x269142ff);
	private static final Color musicTitleColor = new Color(0x1a549eff);
	private static final Color musicNameColor = new Color(0x1374b6ff);
	private static final Color versionColor = new Color(0x0f0f0fff);
	private static final Color disclaimerColor = new Color(0x3f3f3fcc);
	public enum AboutState
	{
		Starting, Showing, Exiting
	}
	
	/**
	 * Builds the chain Starting, Showing, Exiting on the node the base class created for Starting;
	 * these two transitions are the only ones added here.
	 */
	public AboutScreen()
	{
		super(AboutState.Starting);

		StateNode<AboutState> start = currentState;
		StateNode<AboutState> showing = new StateNode<AboutState>(
				AboutState.Showing, currentState);
		StateNode<AboutState> exiting = new StateNode<AboutState>(
				AboutState.Exiting, currentState);

		start.addTransition(showing);
		showing.addTransition(exiting);

		clearColor = new Color(0, 0, 0, 1);
	}

	private Label	programmingTitleLabel;
	private Label	programmingNameLabel;
	private Label	designTitleLabel;
	private Label	designNameLabel1;
	private Label	designNameLabel2;
	private Label	musicTitleLabel;
	private Label	musicNameLabel;
	private Label	disclaimerLabel;
	private Label	versionLabel;

	private BitmapFont				regularFont;
	private BitmapFont				titleFont;
	private BitmapFont				tinyFont;
	private SlidingButton			wheelRight;
	private SlidingButton			wheelLeft;
	private Sound					clickSound;
	private CacheVersionMigrator.VersionMeta			versionInfo;
	private Properties				strings;

	private ParticleEffect starsFront;
	private ParticleEffect starsBack;
	
	private Texture		backgroundLineTexture;
	private SceneObject				backgroundLineActor;
	
	private boolean soundEnabled;
	
	/**
	 * One flag per background line; the length 13 matches the angles -60 to 60 in steps of 10 used
	 * in renderBackgroundLines.
	 */
	private boolean starFlags[] = new boolean[13];
	/**
	 * Seconds left until the flags are rerolled; starting at 1 means the first reroll comes about
	 * a second after entry.
	 */
	private float flickerTimer = 1;
	
	private void renderBackgroundLines(float delta)
	{
		// The gradient is drawn first, and its ShapeRenderer pass is closed before the batch
		// begins, so the lines land on top of it.
		backgroundLayer.viewport.apply();
		renderBackground(delta);
		backgroundLayer.batch.begin();
		
		float a = 10.0f;
		int i=0;
		// Thirteen passes: i is 0 at -60 degrees, 6 at 0 and 12 at 60, and it indexes starFlags.
		// Each line pivots on (width/2, 0), the bottom middle of the actor, so all lines fan out
		// from one point.
		for(float angle = -60; angle<=60; angle+=a)
		{
			backgroundLayer.batch.draw(
					// Texture
					backgroundLineTexture,
					// x y (location)
					backgroundLineActor.getX(), backgroundLineActor.getY(),
					// originX originY
					backgroundLineActor.getWidth() / 2, 0,
					// Width Height
					backgroundLineActor.getWidth(), backgroundLineActor.getHeight(),
					// scaleX scaleY
					1, 1,
					// Rotation
					angle,
					// srcX srcY
					0, 0,
					// srcWidth srcHeight
					backgroundLineTexture.getWidth(),
					backgroundLineTexture.getHeight(), false, false);
			// A flagged line is drawn a second time with identical arguments, so it differs from
			// the rest only by that overdraw; which lines are flagged changes at each reroll.
			if(starFlags[i])
				backgroundLayer.batch.draw(
					// Texture
					backgroundLineTexture,
					// x y (location)
					backgroundLineActor.getX(), backgroundLineActor.getY(),
					// originX originY
					backgroundLineActor.getWidth() / 2, 0,
					// Width Height
					backgroundLineActor.getWidth(), backgroundLineActor.getHeight(),
					// scaleX scaleY
					1, 1,
					// Rotation
					angle,
					// srcX srcY
					0, 0,
					// srcWidth srcHeight
					backgroundLineTexture.getWidth(),
					backgroundLineTexture.getHeight(), false, false);
			i++;
		}
		backgroundLayer.batch.end();
	}
	
	private void renderBackground(float delta)
	{
		backgroundLayer.shapeRenderer.begin();
		backgroundLayer.shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
		Color topColor = Color.GRAY;
		Color bottomColor = Color.WHITE;
		// ShapeRenderer.rect takes corner colours as bottom-left, bottom-right, top-right,
		// top-left, so topColor lands on the y=0 edge and bottomColor on the y=0.5625 edge; 1 by
		// 0.5625 is a 16:9 area.
		backgroundLayer.shapeRenderer.rect(0, 0, 1,
				0.5625f, topColor, topColor,
				bottomColor, bottomColor);
		backgroundLayer.shapeRenderer.end();
	}
	
	private String getVersionText()
	{
		// The version_info pattern gets the name then the number, and the whole result is
		// uppercased. If the pattern were "%s build %s" with name "Alpha" and number 12, the label
		// would read "ALPHA BUILD 12".
		return String.format(strings.getProperty("version_info"),
				this.versionInfo.getVersionName(),
				this.versionInfo.getVersionNumber()).toUpperCase();
	}
	
	private void loadBackgroundLine()
	{

		backgroundLineActor = layout.getObject("background_line");

		// On failure the trace is printed and backgroundLineTexture keeps its previous value,
		// which is null on first entry.
		try
		{
			// Texture
			backgroundLineTexture = layout.getAsset("background_line");
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}

	}
	
	private void loadFonts()
	{
		regularFont = DirectedGame.getAssetManager().get(
				"@fonts/regular.fnt");
		titleFont = DirectedGame.getAssetManager().get(
				"@fonts/title.fnt");
		tinyFont = DirectedGame.getAssetManager().get(
				"@fonts/tiny.fnt");
	}
	
	/**
	 * The actor name is the key twice: it picks the layout object whose bounds the label takes,
	 * and it names the label on the GUI stage.
	 */
	private Label createLabel(String actorName, String text,
			Label.LabelStyle style)
	{
		Label label = new Label(text, style);

		SceneObject labelActor = layout.getObject(actorName);

		// The layout bounds are in foreground-layer units, so they are rescaled into GUI-layer
		// units before the label is placed.
		Rectangle finalLabel = Layer.scaleBoundsOf(labelActor,
				foregroundLayer, guiLayer);

		label.setBounds(finalLabel.x, finalLabel.y, finalLabel.width,
				finalLabel.height);

		guiLayer.stage.addButton(actorName, label);

		return label;
	}
	
	private void createLabels()
	{
		programmingTitleLabel = createLabel("original_idea_title",
				strings.getProperty("title_programming").toUpperCase(),
				new Label.LabelStyle(titleFont, programmingTitleColor));
		
		programmingNameLabel = createLabel("original_idea_name",
				strings.getProperty("name_programming").toUpperCase(),
				new Label.LabelStyle(regularFont, programmingNameColor));

		designTitleLabel = createLabel("graphics_title",
				strings.getProperty("title_design").toUpperCase(),
				new Label.LabelStyle(titleFont, designTitleColor));
		
		designNameLabel1 = createLabel("graphics_name_1",
				strings.getProperty("name_design_1").toUpperCase(),
				new Label.LabelStyle(regularFont, designNameColor));
		
		designNameLabel2 = createLabel("graphics_name_2",
				strings.getProperty("name_design_2").toUpperCase(),
				new Label.LabelStyle(regularFont, designNameColor));
		
		musicTitleLabel = createLabel("music_title",
				strings.getProperty("title_music").toUpperCase(),
				new Label.LabelStyle(titleFont, musicTitleColor));

		musicNameLabel = createLabel("music_name", strings.getProperty("name_music").toUpperCase(),
				new Label.LabelStyle(regularFont, musicNameColor));
	
		disclaimerLabel = createLabel("disclaimer", strings.getProperty("disclaimer").toUpperCase(),
				new Label.LabelStyle(tinyFont, disclaimerColor));
		
		versionLabel = createLabel("version_info", getVersionText(), new Label.LabelStyle(tinyFont,
				versionColor));
		
		// Every label centres its text inside the box taken from the layout.
		programmingTitleLabel.setAlignment(Align.center, Align.center);
		programmingNameLabel.setAlignment(Align.center, Align.center);
		designTitleLabel.setAlignment(Align.center, Align.center);
		designNameLabel1.setAlignment(Align.center, Align.center);
		designNameLabel2.setAlignment(Align.center, Align.center);
		musicTitleLabel.setAlignment(Align.center, Align.center);
		musicNameLabel.setAlignment(Align.center, Align.center);
		disclaimerLabel.setAlignment(Align.center, Align.center);
		versionLabel.setAlignment(Align.center, Align.center);
	}
	
	private void loadStars()
	{
		// The particle file's images are resolved from the packed atlas named here.
		ParticleEffectLoader.ParticleEffectParameter atlasParams = new ParticleEffectLoader.ParticleEffectParameter();
		atlasParams.atlasFile = "@images/misc/packed.atlas";
		
		DirectedGame.getAssetManager().load(
				"@pfx/stars.pfx",
				ParticleEffect.class, atlasParams);
		
		// Blocks until the effect is loaded so the get call below can return it at once.
		DirectedGame.getAssetManager().finishLoadingAsset("@pfx/stars.pfx");
		
		starsFront = DirectedGame.getAssetManager().get("@pfx/stars.pfx");
		
		starsFront.setPosition(0, foregroundLayer.stage.getHeight()/2);
		
		// A copy of the managed effect, so the two emitters run and sit apart from each other.
		starsBack = new ParticleEffect(starsFront);
		
		// starsFront sits at the left edge and starsBack at the right edge, both at half the
		// foreground stage height.
		starsBack.setPosition( foregroundLayer.stage.getWidth(), foregroundLayer.stage.getHeight()/2);
		
		starsFront.start();
		starsBack.start();		
		
	}
	
	private void loadScenes()
	{
		// layout must be loaded before loadBackgroundLine, setupWheels and createLabels, which all
		// read objects from it.
		layout = loadLayout("@scenes/about.json");
		scene = loadLayout("@scenes/misc.json");
		
		addButtonsToScene();
	}
	
	private void loadSound()
	{
		// Sound is on unless the preference has been stored as false.
		soundEnabled = DirectedGame.preferences.getBoolean("sound_enabled",
				true);
		
		clickSound = DirectedGame.getAssetManager().get(
				"@sounds/click.wav");
	}
	
	private void loadVersionAndStrings()
	{
		versionInfo = DirectedGame.getAssetManager().get(
				"@asset/version.json");
		
		strings = DirectedGame.getAssetManager().get(
				"@strings/about.xml");
	}
	
	private void loadAssets()
	{
		// Order matters: scenes give the layout objects, fonts and strings must exist before
		// createLabels uses them, and loadStars reads the foreground stage size.
		loadScenes();
		loadFonts();
		loadBackgroundLine();
		setupWheels();
		loadVersionAndStrings();
		createLabels();
		loadSound();
		loadStars();
	}
	
	private void setupWheels()
	{
		// The filter is set on the whole texture behind the wheel_left region, so every region
		// that shares that texture is smoothed too.
		com.badlogic.gdx.graphics.GLTexture wheelTexture = layout.getObject("wheel_left").getTextureRegion().getTexture();
		Texture.TextureFilter filter = Texture.TextureFilter.Linear;
		wheelTexture.setFilter(filter, filter);
				
		wheelLeft = foregroundLayer.stage.getButton("wheel_left");
		// -0.4 degrees every 0.01 seconds is 40 degrees per second; both wheels turn the same way
		// at the same rate.
		wheelLeft.getActor().addAction(Actions.forever(
				Actions.rotateBy(-.4f, .01f)));
		
		wheelRight = foregroundLayer.stage.getButton("wheel_right");
		wheelRight.getActor().addAction(Actions.forever(
				Actions.rotateBy(-.4f, .01f)));
	}
	
	private void queueFonts()
	{
		DirectedGame.getAssetManager().load(
				"@fonts/regular.fnt",
				BitmapFont.class);
		
		DirectedGame.getAssetManager().load(
				"@fonts/title.fnt",
				BitmapFont.class);
		
		DirectedGame.getAssetManager().load(
				"@fonts/tiny.fnt",
				BitmapFont.class);
	}
	
	private void queueSound()
	{
		DirectedGame.getAssetManager().load(
				"@sounds/click.wav", Sound.class);
	}
	
	private void queueStrings()
	{
		DirectedGame.getAssetManager().load(
				"@strings/about.xml",
				Properties.class);
		DirectedGame.getAssetManager().load("@asset/version.json", CacheVersionMigrator.VersionMeta.class);
	}
	
	private void queueAssets()
	{
		queueFonts();
		queueStrings();
		queueSound();
	}
	
	/**
	 * The timer drains by delta each frame and the reroll frame does not subtract delta. At 60
	 * frames per second, delta is about 0.0167, so about 60 frames pass between rerolls.
	 */
	private void updateStarFlags(float delta)
	{
		if(flickerTimer<=0)
		{
			flickerTimer = 1;
			for(int i=0; i<13; i++)
			{
				// Each line has an even chance of being flagged, independently of the others.
				if(Math.random() >= 0.5f)
					starFlags[i]=true;
				else
					starFlags[i]=false;
			}
		}
		else
			flickerTimer -= delta;
	}
	
	@Override
	public void onEnter()
	{
		// The fonts, strings and sound are queued first; loadAssets then fetches them.
		// updateLayers(0) then runs the Starting setup before the first frame.
		queueAssets();
		loadAssets();
		updateLayers(0);
	}

	@Override
	public void updateLayers(float delta)
	{
		super.updateLayers(delta);

		// Starting has no break, so it also runs the Showing branch and updates the star flags on
		// the same frame.
		switch(getCurrentState())
		{
			case Starting:
				pause();
				wheelLeft.setFrozen(true);
				wheelRight.setFrozen(true);
				// Snapping to the end first puts every sliding object at its hidden end, so
				// showAll slides them in from there over 0.25 seconds.
				guiLayer.stage.snapAllToEnd();
				foregroundLayer.stage.snapAllToEnd();
				guiLayer.stage.showAll(0.25f);
				foregroundLayer.stage.showAll(0.25f);
			case Showing:
				updateStarFlags(delta);
				break;
			case Exiting:
				// Runs on each update while the state is Exiting.
				DirectedGame
						.setScreenWithTransition(new MainMenuScreen(), ScreenTransition.create(0.5f));
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onMoveToStartEnd(SlidingButton button)
	{
		// The state check lets only the first callback in Starting act; after it the state is
		// Showing, so later buttons finishing their slide change nothing.
		if(getCurrentState() == AboutState.Starting)
		{
			unpause();
			pushState(AboutState.Showing);
		}
	}

	@Override
	public void onMoveToStartBegin(SlidingButton button)
	{

	}
	
	@Override
	public void onMoveToEndBegin(SlidingButton button)
	{

	}

	@Override
	public void onMoveToEndEnd(SlidingButton button)
	{
		// Only the first callback in Showing acts, for the same reason as in onMoveToStartEnd; the
		// screen is paused again once Exiting is pushed.
		if(getCurrentState() == AboutState.Showing)
		{
			unpause();
			pushState(AboutState.Exiting);
			pause();
		}
	}
	
	@Override
	public void onResume()
	{

	}

	@Override
	public void onHide()
	{

	}
	
	@Override
	public void onShow()
	{
		// The exit touch only starts the hide slide; the state moves to Exiting later, in
		// onMoveToEndEnd.
		foregroundLayer.stage.addButtonListener("button_exit_norm",
				new InputListener() {
					@Override
					public boolean touchDown(InputEvent event,
							float x, float y, int pointer,
							int button)
					{
						DirectedGame.getLogger().log(logTag, "Touch down on button_exit_norm");
						if(getCurrentState() == AboutState.Showing)
						{
							pause();
							if(soundEnabled)
								clickSound.play(0.8f);
							guiLayer.stage.hideAll(0.25f);
							foregroundLayer.stage.hideAll(0.25f);
						}
						// Returns true on every touch, so the event counts as handled even outside
						// Showing.
						return true;
					}
				});
	}
	
	@Override
	public void onExit()
	{
		
	}

	@Override
	public void renderLayers(float delta)
	{
		// Drawn back to front: cleared screen, gradient and lines, then both star effects, then
		// the base class layers. draw also advances each effect by delta.
		clearScreen();
		
		renderBackgroundLines(delta);
		
		foregroundLayer.batch.begin();		
		starsFront.draw(foregroundLayer.batch, delta);
		starsBack.draw(foregroundLayer.batch, delta);
		foregroundLayer.batch.end();
		
		super.renderLayers(delta);
	}
	
	/**
	 * Tag used by the exit button listener when it logs a touch.
	 */
	public final String logTag = AboutScreen.class.getName();
}
