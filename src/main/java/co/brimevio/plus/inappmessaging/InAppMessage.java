/*
 * Mutable holder for an in-app message's title, content text and button list, where any of the
 * three may be null. fromMessage builds it from a downstream PiamMessage, copying only text values
 * into plain Strings and InAppMessageButton objects.
 */
package co.brimevio.plus.inappmessaging;

import androidx.annotation.Nullable;

import co.brimevio.plus.inappmessaging.messages.downstream.PiamButton;
import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage;

import java.util.ArrayList;
import java.util.List;

public class InAppMessage {
    @Nullable private String title;
    @Nullable private String content;
    @Nullable private List<InAppMessageButton> buttons;

    public InAppMessage(@Nullable String title, @Nullable String content, @Nullable List<InAppMessageButton> buttons) {
        this.title = title;
        this.content = content;
        this.buttons = buttons;
    }

    /**
     * Title and content stay null when the PiamMessage lacks them, but the button list is always a
     * new non-null list, empty when there are no buttons. getButtons() must not return null, or
     * the for-each loop throws NullPointerException.
     */
    public static InAppMessage fromMessage(PiamMessage message) {
        String title = null;
        if (message.getTitle() != null) {
            title = message.getTitle().getText();
        }

        String content = null;
        if (message.getContent() != null) {
            content = message.getContent().getText();
        }

        List<InAppMessageButton> buttons = new ArrayList<>();
        for (PiamButton button : message.getButtons()) {
            buttons.add(new InAppMessageButton(button.getText()));
        }

        return new InAppMessage(title, content, buttons);
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Nullable
    public String getContent() {
        return content;
    }

    public void setContent(@Nullable String content) {
        this.content = content;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this message.
     */
    @Nullable
    public List<InAppMessageButton> getButtons() {
        return buttons;
    }

    public void setButton(@Nullable List<InAppMessageButton> buttons) {
        this.buttons = buttons;
    }
}
