/*
 * Yes/no dialog: the constructor builds a title label and one label per line of the message, sizes
 * a panel around them and the two buttons, lays everything out, centres the group on the layer's
 * stage and wires the buttons. The order matters, because computeSize needs the labels and both
 * layoutButtons and centerOnScreen need the computed size. Either button hides the dialog and then
 * reports its choice to the ConfirmListener. Drawing dims the stage and paints a bordered panel
 * through the layer's ShapeRenderer before the children draw.
 */
package app.zenvivel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import net.soltelix.libgdxutil.game.Layer;

public class ConfirmDialog extends Group {
    /**
     * Black at 80% opacity, spread over the whole stage behind the panel.
     */
    private static final Color overlayColor = new Color(0, 0, 0, 0.8f);
    public interface ConfirmListener {
        void onResult(boolean yesPressed);
    }
    private final Layer layer;
    private final ConfirmListener confirmListener;
    private final String title;
    private final String message;
    private final BitmapFont titleFont;
    private final BitmapFont optionFont;
    private Button yesButton;
    private Button noButton;
    /**
     * Must start at zero because computeSize adds to contentWidth instead of assigning it.
     */
    private float contentWidth = 0, contentHeight = 0;
    private Label titleLabel;
    private Label[] optionLabels;

    public ConfirmDialog(Layer layer, String title, String message, Button yesButton, Button noButton, BitmapFont titleFont, BitmapFont optionFont, ConfirmListener listener) {
        super();
        this.layer = layer;
        this.title = title;
        this.message = message;
        this.titleFont = titleFont;
        this.optionFont = optionFont;
        this.confirmListener = listener;
        this.yesButton = yesButton;
        this.noButton = noButton;

        addActor(yesButton);
        addActor(noButton);
        createLabels();
        computeSize();
        layoutButtons();
        centerOnScreen();
        addButtonListeners();
    }

    private void centerOnScreen() {
        // Uses the computed panel size; e.g. an 800x480 stage and a 300x200 panel put the group at
        // 250,140.
        setX(layer.stage.getWidth() / 2f - contentWidth / 2f);
        setY(layer.stage.getHeight() / 2f - contentHeight / 2f);
    }

    private void addButtonListeners() {
        final ConfirmDialog dialog = this;
        // The dialog hides itself before calling the listener, so a listener that shows it again
        // is not undone afterwards.
        yesButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                dialog.setVisible(false);
                confirmListener.onResult(true);
            }
        });

        noButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                dialog.setVisible(false);
                confirmListener.onResult(false);
            }
        });
    }

    private void createLabels() {
        Label.LabelStyle titleStyle = new Label.LabelStyle(titleFont, Color.DARK_GRAY);
        Label.LabelStyle optionStyle = new Label.LabelStyle(optionFont, Color.DARK_GRAY);
        titleLabel = new Label(title, titleStyle);
        addActor(titleLabel);

        // Each line becomes its own trimmed label, e.g. "Save?\n Quit " gives Save? and Quit; a
        // trailing newline adds no empty label, since split drops trailing empty strings.
        String[] options = message.split("\n");
        optionLabels = new Label[options.length];

        int i = 0;
        for (String option : options) {
            optionLabels[i] = new Label(option.trim(), optionStyle);
            addActor(optionLabels[i]);
            i++;
        }
    }

    private void layoutButtons() {
        noButton.setPosition(20, 10);
        yesButton.setPosition(contentWidth - yesButton.getWidth() - 20, 10);
        // Text is placed top-down from contentHeight, with a 10-unit gap under the title and each
        // line directly below the previous one.
        float y = contentHeight;
        titleLabel.setPosition(20f, y, 10);
        y -= 10 + titleLabel.getHeight();
        for (Label option : optionLabels) {
            option.setPosition(20f, y, 10);
            y -= option.getHeight();
        }
    }

    private void computeSize() {
        // Width is the two buttons side by side unless the title or a line is wider; height stacks
        // the taller button, the title and every line. E.g. buttons 100 and 120 wide, 40 and 50
        // high, a 150x30 title and two 260x20 lines give 260+40=300 by 50+30+40+40=160.
        contentWidth += yesButton.getWidth() + noButton.getWidth();
        contentHeight = yesButton.getHeight();
        if (noButton.getHeight() > contentHeight) contentHeight = noButton.getHeight();
        if (titleLabel.getWidth() > contentWidth) contentWidth = titleLabel.getWidth();
        contentHeight += titleLabel.getHeight();
        for (Actor label : optionLabels) {
            if ( label.getWidth() > contentWidth) contentWidth = label.getWidth();
            contentHeight += label.getHeight();
        }

        contentHeight += 20 * 2;
        contentWidth += 20 * 2;
    }

    @Override
    public void setVisible(boolean value) {
        super.setVisible(value);
        // Only showing restores touchability on the group and both buttons; hiding leaves it as it
        // is.
        if (value) {
            setTouchable(Touchable.enabled);
            yesButton.setTouchable(Touchable.enabled);
            noButton.setTouchable(Touchable.enabled);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.begin();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        layer.shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
        layer.shapeRenderer.rect(0, 0, layer.stage.getWidth(), layer.stage.getHeight(), overlayColor, overlayColor, overlayColor, overlayColor);
        layer.shapeRenderer.rect(getX() - 2, getY() - 2, contentWidth + 4, contentHeight + 4, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE);
        // Vertical gradient, dark grey along the bottom and white along the top, inset 2 units
        // inside the white rectangle drawn above, which leaves a white border.
        layer.shapeRenderer.rect(getX(), getY(), contentWidth, contentHeight, Color.DARK_GRAY, Color.DARK_GRAY, Color.WHITE, Color.WHITE);
        // Separate title from options
        layer.shapeRenderer.rectLine(getX(), getY() + contentHeight - titleLabel.getHeight(), getX() + contentWidth, getY() + contentHeight - titleLabel.getHeight(), 2, Color.WHITE, Color.WHITE);
        layer.shapeRenderer.end();
        batch.end();
        // Children draw last, so the labels and buttons appear over the overlay and panel.
        super.draw(batch, parentAlpha);
    }
}
