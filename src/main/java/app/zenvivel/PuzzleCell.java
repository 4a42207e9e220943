/*
 * One board tile image that shows one of three drawables: the background when Disabled, the hidden
 * image when Hidden and the letter when Exposed. setState moves a small state graph and swaps the
 * drawable. setLetterImage only replaces the stored letter, which appears on the next change to
 * Exposed.
 */
package app.zenvivel;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import statemachine.StateNode;
import statemachine.StateStack;

public class PuzzleCell extends com.badlogic.gdx.scenes.scene2d.ui.Image {
    public enum CellState{
        Disabled,
        Hidden,
        Exposed
    }

    private com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable disabledImage;
    private com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable hiddenImage;
    private com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable exposedImage;

    private StateStack<StateNode<CellState>> stateStack;
    private StateNode<CellState> state;

    public PuzzleCell(float x, float y, TextureRegion background, TextureRegion hidden, TextureRegion letter){
        super(background);

        this.disabledImage = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(background);
        this.hiddenImage = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(hidden);
        this.exposedImage = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(letter);

        // The size matches the 0.0333 by 0.0445 step that PuzzleBoard uses between cells.
        setBounds(x, y, 0.03333333f, 0.044502582f);

        initStates();
    }

    private void initStates(){
        state = new StateNode<>(CellState.Disabled);
        stateStack = new StateStack<>();
        stateStack.push(state);

        StateNode<CellState> pDisabled = state;
        StateNode<CellState> pHidden = new StateNode<>(CellState.Hidden, pDisabled);
        StateNode<CellState> pExposed = new StateNode<>(CellState.Exposed, state);

        // Every pair of the three states is linked both ways. Together with the same-state check
        // in setState, any requested state is accepted.
        pDisabled.addTransitions(pHidden, pExposed);
        pHidden.addTransitions(pExposed, pDisabled);
        pExposed.addTransitions(pHidden, pDisabled);
    }

    public void setLetterImage(TextureRegion letterImage){
        // A cell that is already Exposed keeps showing its old letter until it leaves Exposed and
        // enters it again.
        exposedImage = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(letterImage);
    }

    /**
     * Throws IllegalStateException only for a target with no registered transition; the text of
     * stateStack goes into that message.
     */
    public void setState(CellState state) {
        StateNode<CellState> thisState = this.state;

        if (state == thisState.value) {
            return;
        }

        StateNode<CellState> pNode = thisState.getTransition(state);
        if (pNode == null) {
            throw new IllegalStateException("Stack: " + stateStack.toString() + "Req: " + state.toString());
        }

        this.state = pNode;
        stateStack.add(pNode);
        switch (state) {
            case Disabled:
                setDrawable(disabledImage);
                break;
            case Hidden:
                setDrawable(hiddenImage);
                break;
            case Exposed:
                setDrawable(exposedImage);
                break;
            default:break;
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }
}
