/*
 * Holds one notification's display data (title, icon bytes, message, tap intent, time, channel,
 * priority, summary, app name and custom view) and carries it between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. The
 * dismissible flag is in neither of them, so it comes back false after a trip through a Parcel.
 * The no-argument constructor plus setters builds a full entry, while the two-string constructor
 * builds the reduced form that the getters below read as keys.
 */
package app.alert.notification.lockscreen.models;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RemoteViews;

public class Model implements Parcelable {
    private String title;
    private byte[] iconBytes;
    private String message;
    private PendingIntent contentIntent;
    private long timestamp;
    private String channel;
    private int priority;
    private String summary;
    /**
     * Package-private, unlike the other fields, so classes in this package can read it directly.
     * In the reduced form it also backs getNotificationKey and getNotificationId.
     */
    String appName;
    private RemoteViews contentView;
    private boolean dismissible;

    public Model() {
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * A dismissed notification is kept as new Model(channel, appName): the channel holds its
     * package, and appName its key (from API 21) or its id as text (before 21).
     */
    public String getPackageName() {
        return channel;
    }

    public String getNotificationKey() {
        return appName;
    }

    public int getNotificationId() {
        // Parses appName as a decimal int, so "17" gives 17. It throws NumberFormatException when
        // appName is null or holds a key instead of a number.
        return Integer.parseInt(appName);
    }

    public int getPriority() {
        return priority;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Model(String channel, String appName) {
        this.channel = channel;
        this.appName = appName;
    }

    public RemoteViews getContentView() {
        return contentView;
    }

    public void setContentView(RemoteViews contentView) {
        this.contentView = contentView;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. If one side changes without the
     * other, every later field is read from the wrong position. dismissible is not read, so it
     * stays false.
     */
    protected Model(Parcel in) {
        title = in.readString();
        iconBytes = in.createByteArray();
        message = in.readString();
        // PendingIntent and RemoteViews are read with their own class loaders so the framework can
        // rebuild those parcelables.
        contentIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        timestamp = in.readLong();
        channel = in.readString();
        priority = in.readInt();
        summary = in.readString();
        appName = in.readString();
        contentView = in.readParcelable(RemoteViews.class.getClassLoader());
    }

    public byte[] getIconBytes() {
        return iconBytes;
    }

    public void setIconBytes(byte[] iconBytes) {
        this.iconBytes = iconBytes;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order identical to the Parcel constructor above; both byte array and
        // parcelable fields may be null.
        dest.writeString(title);
        dest.writeByteArray(iconBytes);
        dest.writeString(message);
        dest.writeParcelable(contentIntent, flags);
        dest.writeLong(timestamp);
        dest.writeString(channel);
        dest.writeInt(priority);
        dest.writeString(summary);
        dest.writeString(appName);
        dest.writeParcelable(contentView, flags);
    }

    /**
     * Parcelable requires this static CREATOR so the system can rebuild Model objects and arrays
     * of them.
     */
    public static final Creator<Model> CREATOR = new Creator<Model>() {
        @Override
        public Model createFromParcel(Parcel in) {
            return new Model(in);
        }

        @Override
        public Model[] newArray(int size) {
            return new Model[size];
        }
    };
}
