/*
 * Base for providers that hold one selected DataSource. trySelect stores a candidate only when the
 * subclass's isAcceptable approves it, and otherwise keeps the previous selection and returns
 * false.
 */
package datasource;

import core.BaseObject;
import sources.DataSource;

public abstract class ProviderBase<D, T extends DataSource<D>> extends BaseObject {
    protected T selection;

    public abstract boolean isAcceptable(DataSource<?> selection);

    public boolean trySelect(DataSource<?> selection) {
        if (isAcceptable(selection)) {
            // Unchecked cast: the isAcceptable check is what must ensure the source really is a T.
            this.selection = (T)selection;
            return true;
        }
        return false;
    }

    protected ProviderBase() {
        super();
    }
}
