/*
 * Gson model for the whole config JSON: status text, three toast messages, a list of Dialog
 * entries, the TV program base URL and the channel list. Only status has no getter, and any
 * missing key leaves its field null.
 */
package tv.velrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Conf {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("toast_main")
    private String mainToast;

    @Expose
    @SerializedName("toast_ch_det")
    private String channelDetailToast;

    @Expose
    @SerializedName("toast_player")
    private String playerToast;

    /**
     * Package-private rather than private, so classes in this package can reach the list directly.
     */
    @Expose
    @SerializedName("dialogs")
    ArrayList<Dialog> dialogs;

    /**
     * Used as a Retrofit base URL for the current-shows request, and Retrofit requires a base URL
     * to end with '/'.
     */
    @Expose
    @SerializedName("tv_program_path")
    private String tvProgramPath;

    @Expose
    @SerializedName("channels")
    private ArrayList<Channel> channels;


    /**
     * @return The mainToast
     */
    public String getMainToast() {
        return mainToast;
    }

    /**
     * @return The channelDetailToast
     */
    public String getChannelDetailToast() {
        return channelDetailToast;
    }

    /**
     * @return The playerToast
     */
    public String getPlayerToast() {
        return playerToast;
    }

    /**
     * @return The tvProgramPath
     */
    public String getTvProgramPath() {
        return tvProgramPath;
    }

    /**
     * @return The dialogs
     */
    public ArrayList<Dialog> getDialogs() {
        return dialogs;
    }

    /**
     * @return The channels
     */
    public ArrayList<Channel> getChannels() {
        return channels;
    }

    @Override
    public String toString() {
        // Leaves out the channel-detail and player toasts, so they never appear when a Conf is
        // logged.
        return "Conf{" +
                "status='" + status + '\'' +
                ", toast_main='" + mainToast + '\'' +
                ", dialogs=" + dialogs +
                ", tv_program_path='" + tvProgramPath + '\'' +
                ", channels=" + channels +
                '}';
    }
}
