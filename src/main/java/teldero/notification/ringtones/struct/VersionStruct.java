/*
 * Holds five strings set once by the constructor: a market URL, a title, a message and the labels
 * of a yes button and a no button.
 */
package teldero.notification.ringtones.struct;

public class VersionStruct {
    public String marketUrl;
    public String title;
    public String message;
    public String yesButton;
    public String noButton;

    public VersionStruct(String marketUrl, String title, String message, String yesButton, String noButton) {
        this.marketUrl = marketUrl;
        this.title = title;
        this.message = message;
        this.yesButton = yesButton;
        this.noButton = noButton;
    }
}
