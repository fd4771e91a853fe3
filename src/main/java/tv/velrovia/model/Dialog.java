/*
 * Gson model for one dialog entry in the config, holding a show flag, title, message and link, all
 * kept as strings.
 */
package tv.velrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Dialog {

    /**
     * Held as a String, not a boolean, so callers must compare its text to decide whether to show
     * the dialog.
     */
    @Expose
    @SerializedName("show_dialog")
    private String showDialog;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("link")
    private String link;

    public String getShowDialog() {
        return showDialog;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return "Dialog{" +
                "show_dialog='" + showDialog + '\'' +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", link='" + link + '\'' +
                '}';
    }
}
