/*
 * Callback interface whose five methods each receive the InAppMessage concerned; the button
 * callback also gets the clicked button's position as an int.
 */
package co.brimevio.plus.inappmessaging;

import androidx.annotation.NonNull;

public interface BrimevioInAppMessagingListener {
    void onInAppMessageReceived(@NonNull InAppMessage message);

    void onInAppMessageTriggered(@NonNull InAppMessage message);

    void onInAppMessageClicked(@NonNull InAppMessage message);

    void onInAppMessageDismissed(@NonNull InAppMessage message);

    void onInAppMessageButtonClicked(@NonNull InAppMessage message, int buttonIndex);
}
