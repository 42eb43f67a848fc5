// Stand-in for the device's Contacts provider (Robolectric has none): content://com.android.contacts/contacts
// and .../contacts/<id>; a contact's photo (.../contacts/<id>/photo) queries as null, there are no photos.
package stubs;

public class ContactsStandIn extends SQLiteStandInProvider {
    public ContactsStandIn() {
        super("contacts", "CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
                + " has_phone_number INTEGER, custom_ringtone TEXT, starred INTEGER, times_contacted INTEGER,"
                + " last_time_contacted INTEGER)", "contacts");
    }
}
