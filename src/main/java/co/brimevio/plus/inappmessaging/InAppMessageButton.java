/*
 * Immutable holder of one button's text; the text may be null, and getText returns it unchanged.
 */
package co.brimevio.plus.inappmessaging;

import androidx.annotation.Nullable;

/**
 * Listener-facing copy of one button of a message: its text only.
 */
public class InAppMessageButton {
    @Nullable private final String text;

    public InAppMessageButton(@Nullable String text) {
        this.text = text;
    }

    @Nullable
    public String getText() {
        return text;
    }
}
