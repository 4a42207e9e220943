package app.zenvivel;

import l0.m_2;
import statemachine.StateNode;
import statemachine.StateStack;

/**
 * One board cell. It shows one of three images, chosen by its state.
 */
public class PuzzleCell extends c1.d_2 {
    public enum CellState{
        Disabled,
        Hidden,
        Exposed
    }

    private d1.j_2 disabledImage;
    private d1.j_2 hiddenImage;
    private d1.j_2 exposedImage;

    private StateStack<StateNode<CellState>> stateStack;
    private StateNode<CellState> state;

    public PuzzleCell(float x, float y, m_2 background, m_2 hidden, m_2 letter){
        super(background);

        this.disabledImage = new d1.j_2(background);
        this.hiddenImage = new d1.j_2(hidden);
        this.exposedImage = new d1.j_2(letter);

        // The size matches the board's column and row step, so the cells tile without gaps.
        f0(x, y, 0.03333333f, 0.044502582f);

        initStates();
    }

    private void initStates(){
        state = new StateNode<>(CellState.Disabled);
        stateStack = new StateStack<>();
        stateStack.push(state);

        StateNode<CellState> pDisabled = state;
        StateNode<CellState> pHidden = new StateNode<>(CellState.Hidden, pDisabled);
        StateNode<CellState> pExposed = new StateNode<>(CellState.Exposed, state);

        // Every state can reach every other, so setState never throws for these three values.
        pDisabled.addTransitions(pHidden, pExposed);
        pHidden.addTransitions(pExposed, pDisabled);
        pExposed.addTransitions(pHidden, pDisabled);
    }

    public void setLetterImage(m_2 letterImage){
        // This only replaces the stored image. It is shown on the next transition into Exposed,
        // not if the cell is already Exposed.
        exposedImage = new d1.j_2(letterImage);
    }

    public void setState(CellState state) {
        StateNode<CellState> thisState = this.state;

        // A repeated state returns early, so the image is not reapplied.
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
                C0(disabledImage);
                break;
            case Hidden:
                C0(hiddenImage);
                break;
            case Exposed:
                C0(exposedImage);
                break;
            default:break;
        }
    }

    @Override
    public void v(l0.a_2 batch, float parentAlpha) {
        super.v(batch, parentAlpha);
    }
}
