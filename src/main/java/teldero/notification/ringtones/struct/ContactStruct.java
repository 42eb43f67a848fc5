/*
 * Holds one contact's data: a numeric ID, several text fields and an image bitmap, all public and
 * set once by the constructor.
 */
package teldero.notification.ringtones.struct;

import android.graphics.Bitmap;

public class ContactStruct{
	public int     id;
    public String  custom_ringtone;
    public String  display_name;
    public String  last_time_contacted;
    public String  times_contacted;
    public String  starred;
    public Bitmap image;

    /**
     * The parameter order differs from the field order: starred comes fifth and times_contacted
     * sixth, so callers must pass them in that order.
     */
    public ContactStruct(int id,
                            String custom_ringtone,
                            String display_name,
                            String last_time_contacted,
                            String starred,
                            String times_contacted,
                            Bitmap image) {
        this.id = id;
        this.custom_ringtone = custom_ringtone;
        this.display_name = display_name;
        this.last_time_contacted = last_time_contacted;
        this.starred = starred;
        this.times_contacted = times_contacted;
        this.image = image;
    }
}
