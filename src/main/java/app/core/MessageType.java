/*
 * Each constant carries a display text read through getMessage, while toString keeps the enum's
 * own constant name, so UI code must call getMessage.
 */
package app.core;

public enum MessageType {
    CONNECTION_SUCCESS("Downloading file. Please wait..."),
    CONNECTION_ERROR("Network connection failed!"),
    CONNECTION_MOBILE("Yor are using not wifi connection!"),
    CHOOSE_STORAGE("Please select a storage."),
    INITIALIZE_MODE("Initializing...");

    private String message;
    MessageType(String message){
        this.message = message;
    }

    public String getMessage() {
        return message;
    }


    @Override
    public String toString() {
        return super.toString();
    }
}
