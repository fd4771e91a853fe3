/*
 * Gson model for one channel entry in the config's "channels" array, holding its name, stream and
 * DVR paths, image and show id. @SerializedName maps each JSON key to a field; a key missing from
 * the JSON leaves its getter returning null.
 */
package tv.velrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Channel {

    @Expose
    @SerializedName("name")
    private String name;


    @Expose
    @SerializedName("path")
    private String path;

    @Expose
    @SerializedName("path_dvr")
    private String dvrPath;

    @Expose
    @SerializedName("image")
    private String image;

    /**
     * Compared with CurShow.getChannelName to find the show currently on this channel.
     */
    @Expose
    @SerializedName("tv_show_id")
    private String showId;


    /**
     * @return The name
     */
    public String getName() {
        return name;
    }


    /**
     * @return The path
     */
    public String getPath() {
        return path;
    }

    /**
     * @return The DVR path
     */
    public String getDvrPath() {
        return dvrPath;
    }

    /**
     * @return The image
     */
    public String getImage() {
        return image;
    }

    /**
     * @return The id
     */
    public String getShowId() {
        return showId;
    }

    @Override
    public String toString() {
        // Uses the JSON key names, such as path_dvr, rather than the field names.
        return "Channel{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", path_dvr='" + dvrPath + '\'' +
                ", image='" + image + '\'' +
                ", tv_show_id='" + showId + '\'' +
                '}';
    }
}
