/**
 * Checks a registration key as the user types it. Text shorter than 10 characters is ignored.
 * Otherwise the key is validated against the device code: a result starting with VE completes
 * registration, a null result starts online activation through activateCode, and any other result
 * does nothing. Exceptions are printed and swallowed.
 */
final class KeyEntryListener implements InputListener {
    public final void onInput(int itemIndex, int panelCount) {
        String currentText = this.text.getText();
        try {
            if (currentText.length() < 10)
                return;
            
            String error = AdManager.validateCodeFor(this.owner, AdManager.getDeviceCodeOf(this.owner), currentText);
            if (error != null) {

                if (error.startsWith("VE")) {
                    AdManager.completeRegistration(this.owner, this.listener, this.text, error, currentText);
                }
            } else {
                AdManager.activateCode(this.owner, currentText, this.listener, this.text);
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    KeyEntryListener(AdManager owner, TextInput screen, Container listener) {
        this.owner = owner;
        this.text = screen;
        this.listener = listener;
    }

    private final TextInput text;
    private final AdManager owner;
    private final Container listener;
}
