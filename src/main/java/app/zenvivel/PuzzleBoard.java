/*
 * Draws a 17-by-4 grid of 68 PuzzleCell actors that mirror an app.puzzle.PuzzleBoard model cell
 * for cell by index, and plays a coin particle effect on highlighted cells. loadPuzzle places a
 * puzzle in the model and rebuilds the letter images; refreshCellStates or refreshCells then copy
 * model cell states onto the actors. Progress, completion and letter-position queries are passed
 * straight to the model. act counts down each cell's highlight timer, and draw renders the effects
 * above the cells while a timer is positive.
 */
package app.zenvivel;

import com.solvalin.ruletafree.control.puzzle.Puzzle;

import java.util.ArrayList;

import net.soltelix.libgdxutil.game.DirectedGame;
import net.soltelix.libgdxutil.game.SceneObject;
import statemachine.StateNode;
import statemachine.StateStack;

/**
 * Puzzle board of 17x4 cells.
 */
public class PuzzleBoard extends com.badlogic.gdx.scenes.scene2d.Group {
    enum PuzzleBoardState{
        Closed,
        Open,
        Solved
    }

    private final PuzzleCell[] cells = new PuzzleCell[68];
    private final com.badlogic.gdx.graphics.g2d.ParticleEffect[] cellEffects = new com.badlogic.gdx.graphics.g2d.ParticleEffect[68];
    /**
     * Seconds of highlight left for each cell index. A cell's effect is updated and drawn only
     * while this value is above zero.
     */
    private final float[] highlightTimers = new float[68];

    private final com.badlogic.gdx.graphics.g2d.TextureAtlas atlas;
    private final app.puzzle.PuzzleBoard model;

    private StateStack<StateNode<PuzzleBoardState>> stateStack;
    private StateNode<PuzzleBoardState> state;

    public PuzzleBoard(app.puzzle.PuzzleBoard model, com.badlogic.gdx.graphics.g2d.TextureAtlas atlas, com.badlogic.gdx.graphics.g2d.BitmapFont font, SceneObject puzzleBoardArea, SceneObject puzzlePanelArea)
    {
        this.atlas = atlas;

        float x = 0;
        // Starts at the top row, one cell height below the board's top edge, since y grows upward.
        float y = puzzleBoardArea.getHeight() - 0.0445025817f ;
        com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion blankChar = atlas.findRegion("char_32");
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new PuzzleCell(x, y, atlas.findRegion("panel_cell_green"), atlas.findRegion("panel_cell_gray"), blankChar);
            addActor(this.cells[i]);

            // Each cell gets its own copy of the loaded effect, so positions and timing stay
            // independent per cell.
            cellEffects[i] = new com.badlogic.gdx.graphics.g2d.ParticleEffect(DirectedGame.getAssetManager().get("@pfx/coins.pfx"));

            // Wrap to the next row after 17 cells
            if (i % 17 == 16) {
                y = y - 0.0445025817f;
                // Set one cell width left of zero so the increment below puts the next row at x =
                // 0. For example, after i = 16, x was 16 × 0.0333 and becomes 0 for i = 17.
                x = -0.03333333f;
            }
            x = x + 0.03333333f;
        }

        this.model = model;

        setBounds(puzzleBoardArea.getX(), puzzleBoardArea.getY(), puzzleBoardArea.getWidth(), puzzleBoardArea.getHeight());
        setOrigin(getWidth() / 2, getHeight() / 2);

        new com.badlogic.gdx.math.Rectangle(puzzlePanelArea.getX(), puzzlePanelArea.getY(), puzzlePanelArea.getWidth(), puzzlePanelArea.getHeight());

        initStates();
    }

    private void resetCells(){
        for (PuzzleCell cell:cells) {
            cell.setState(PuzzleCell.CellState.Disabled);
        }
    }

    private void initStates(){
        state = new StateNode<>(PuzzleBoardState.Closed);
        stateStack = new StateStack<>();
        stateStack.push(state);
    }

    private void positionCellEffect(int cell){
        // Effects are drawn after super.draw, outside the group's child transform, so the group's
        // own position is added. The extra 0.0167 is half a cell width, which centres the effect
        // on the cell's bottom edge.
        float x = getX() + cells[cell].getX() + 0.016666666f;
        float y = getY() + cells[cell].getY();
        cellEffects[cell].setPosition(x, y);
    }

    public void exposeCells(){
        for (int j = 0; j < 68; j++) {
            if (model.getCell(j).getState() == app.puzzle.PuzzleCell.CellState.Exposed){
                cells[j].setState(PuzzleCell.CellState.Exposed);
            }
        }
    }

    public float getProgress(){
        return model.getRevealedRatio();
    }

    public boolean isSolved(){
        return model.isComplete();
    }

    public boolean isBlocked(){
        return model.checkNoConsonantsLeft();
    }

    public void loadPuzzle(Puzzle p){
        model.place(p);
        rebuildCellLabels();
    }

    /**
     * Begin highlighting the cells
     * @param highlightedCells in these positions
     */
    public void highlightCells(ArrayList<Integer> highlightedCells){
        // Positions must lie in 0–67. Repeating a position just sets its timer back to one second.
        for (Integer pos:highlightedCells){
            highlightTimers[pos] = 1;
        }
    }

    public ArrayList<Integer> findCellsWithLetter(String letter){
        return model.findLetterPositions(letter);
    }

    public void refreshCellStates(){
        for (int j = 0; j < 68; j++) {
            app.puzzle.PuzzleCell vCell = model.getCell(j);
            switch(vCell.getState()){
                case Disabled:
                    cells[j].setState(PuzzleCell.CellState.Disabled);
                    break;
                case Exposed:
                    cells[j].setState(PuzzleCell.CellState.Exposed);
                    break;
                case Hidden:
                    cells[j].setState(PuzzleCell.CellState.Hidden);
                    break;
            }
        }
    }

    public void refreshCells(ArrayList<Integer> cellsToRefresh){
        for (Integer pos:cellsToRefresh) {
            // Same mapping as refreshCellStates, limited to the given indexes.
            app.puzzle.PuzzleCell vCell = model.getCell(pos);
            switch(vCell.getState()){
                case Disabled:
                    cells[pos].setState(PuzzleCell.CellState.Disabled);
                    break;
                case Exposed:
                    cells[pos].setState(PuzzleCell.CellState.Exposed);
                    break;
                case Hidden:
                    cells[pos].setState(PuzzleCell.CellState.Hidden);
                    break;
            }
        }
    }

    /**
     * Every cell goes Disabled first, so new letter images only show when a later state change
     * picks them up. Cells stay Disabled until refreshCellStates runs. The region name comes from
     * the character code; for example, 'A' gives char_65.
     */
    public void rebuildCellLabels(){
        resetCells();

        for (int j = 0; j < 68; j++) {
            app.puzzle.PuzzleCell vCell = model.getCell(j);
            if (vCell.getState().equals(app.puzzle.PuzzleCell.CellState.Hidden) || vCell.getState().equals(app.puzzle.PuzzleCell.CellState.Exposed)) {
                com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion charImage = atlas.findRegion("char_" + ((int) vCell.getCharacter()));
                cells[j].setLetterImage(charImage);
            }
        }
    }

    @Override
    public void act(float dTime) {
        super.act(dTime);

        for (int i = 0; i < 68; i++) {
            if (highlightTimers[i] > 0) {
                positionCellEffect(i);
                cellEffects[i].update(dTime);
                highlightTimers[i] -= dTime;
            }
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        for (int i = 0; i < 68; i++) {
            if (highlightTimers[i] > 0) {
                cellEffects[i].draw(batch);
            }
        }
    }
}
