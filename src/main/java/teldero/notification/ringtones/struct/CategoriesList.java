/*
 * Wraps an array of CategoriesStruct records in a single public field.
 */
package teldero.notification.ringtones.struct;

public class CategoriesList {
    public CategoriesStruct[] categories;
}
