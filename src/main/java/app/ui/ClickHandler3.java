package app.ui;

import android.view.View;

/**
 * Click listener whose mode picks the action on its four arguments.
 */
public final class ClickHandler3 implements View.OnClickListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int mode;

    public ClickHandler3(Object first, Object second, Object third, Object fourth, int mode) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        throw new UnsupportedOperationException("S11");
    }
}
