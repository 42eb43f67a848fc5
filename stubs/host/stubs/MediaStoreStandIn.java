// Stand-in for the device's MediaStore provider (Robolectric has none): audio files at
// content://media/external/audio/media and .../media/<id>.
package stubs;

public class MediaStoreStandIn extends SQLiteStandInProvider {
    public MediaStoreStandIn() {
        super("audio", "CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT,"
                + " album TEXT, track INTEGER, duration INTEGER, is_music INTEGER)", "external", "audio", "media");
    }
}
