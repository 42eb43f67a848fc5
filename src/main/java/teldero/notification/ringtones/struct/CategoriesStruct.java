/*
 * Holds one category record: an active flag stored as text, a numeric ID and a name.
 */
package teldero.notification.ringtones.struct;

public class CategoriesStruct {
    public String   active;
    public int      cat_id;
    public String   category_name;
}
