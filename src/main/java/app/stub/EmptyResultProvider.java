/*
 * A ValueSource whose get always throws NullPointerException and never yields a value.
 */
package app.stub;

import providers.ValueSource;

public final class EmptyResultProvider implements ValueSource {
    public EmptyResultProvider() {
        super();
    }

    @Override
    public Object get() {
        throw null;
    }
}
