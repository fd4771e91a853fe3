/*
 * Gson model for one entry of the current-shows reply: channel name, show name, start and end
 * times, description, day of week and progress. Times and day stay plain strings and are never
 * parsed here.
 */
package tv.velrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CurShow {


    @Expose
    @SerializedName("nameChannel")
    private String channelName;

    @Expose
    @SerializedName("nameShow")
    private String showName;

    @Expose
    @SerializedName("startTime")
    private String startTime;

    @Expose
    @SerializedName("endTime")
    private String endTime;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("dayOfWeek")
    private String dayOfWeek;

    /**
     * A primitive int, so a reply without the key gives 0 rather than null, and the value is fed
     * straight to a ProgressBar.
     */
    @Expose
    @SerializedName("progress")
    private int progress;


    /**
     * @return The channelName
     */
    public String getChannelName() {
        // Matched against Channel.getShowId, not against the channel's display name.
        return channelName;
    }

    /**
     * @return The show title
     */
    public String getShowName() {
        return showName;
    }

    /**
     * @return The startTime
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * @return The endTime
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * @return The progress
     */
    public int getProgress() {
        return progress;
    }

    @Override
    public String toString() {
        return "CurShow{" +
                "nameChannel='" + channelName + '\'' +
                ", nameShow='" + showName + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", description='" + description + '\'' +
                ", dayOfWeek='" + dayOfWeek + '\'' +
                ", progress=" + progress +
                '}';
    }
}
