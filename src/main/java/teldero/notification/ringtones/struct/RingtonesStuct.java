/*
 * One ringtone record that can pass between components as a Parcelable, such as the "item" extra
 * ProfileRingtoneFragment puts on the intent for RingtoneViewActivity. writeToParcel and the
 * Parcel constructor must handle the ten fields in the same order and with the same types, because
 * a Parcel is read positionally. CREATOR is the entry point Android uses to rebuild instances.
 */
package teldero.notification.ringtones.struct;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator") public class RingtonesStuct implements Parcelable {
    public long id;
    public String title;
    public String artist;
    public String ringtone;
    public String thumbnail;
    public int    download_count;
    public float     avg_rating;
    public int    total_votes;
    public String user_name;
    public String category_name;


    public RingtonesStuct(long id, String title, String artist, String ringtone, String thumbnail, int download_count,
                          float avg_rating, int total_votes, String user_name, String category_name) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.ringtone = ringtone;
        this.thumbnail = thumbnail;
        this.download_count = download_count;
        this.avg_rating = avg_rating;
        this.total_votes = total_votes;
        this.user_name = user_name;
        this.category_name = category_name;
    }

    /**
     * Reads in exactly the order writeToParcel writes: a long, four strings, an int, a float, an
     * int and two strings. Changing one side alone shifts every later field.
     */
    public RingtonesStuct(Parcel in) {
        id = in.readLong();
        title = in.readString();
        artist = in.readString();
        ringtone = in.readString();
        thumbnail = in.readString();
        download_count = in.readInt();
        avg_rating = in.readFloat();
        total_votes = in.readInt();
        user_name = in.readString();
        category_name = in.readString();
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(ringtone);
        dest.writeString(thumbnail);
        dest.writeInt(download_count);
        dest.writeFloat(avg_rating);
        dest.writeInt(total_votes);
        dest.writeString(user_name);
        dest.writeString(category_name);
    }

    /**
     * Android looks up this static field by name when unparcelling; newArray builds the typed
     * arrays used for parcelled arrays.
     */
    public static final Creator<RingtonesStuct> CREATOR = new Creator<RingtonesStuct>() {
        @Override public RingtonesStuct createFromParcel(Parcel in) {
            return new RingtonesStuct(in);
        }

        @Override public RingtonesStuct[] newArray(int size) {
            return new RingtonesStuct[size];
        }
    };
}
