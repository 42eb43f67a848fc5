/*
 * A menu entry holds an ID, a title, an image resource and an optional activity class to open.
 */
package teldero.notification.ringtones.struct;

public class MenuStruct {
    public int    ID;
    public String title;
    public int image;
    public Class<?> cls;

    /**
     * This constructor leaves cls null, and SlideMenuFragment answers such an entry with a toast
     * instead of starting an activity.
     */
    public MenuStruct(int ID, String title, int picRes) {
        this.ID = ID;
        this.title = title;
        this.image = picRes;
    }
    public MenuStruct(int ID, String title, int picRes, Class<?> cls) {
        this.ID = ID;
        this.title = title;
        this.image = picRes;
        this.cls = cls;
    }
}
