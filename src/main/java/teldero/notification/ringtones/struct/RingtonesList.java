/*
 * Wraps an array of RingtonesStuct records in a single public field.
 */
package teldero.notification.ringtones.struct;

public class RingtonesList {
    public RingtonesStuct[] ringtones;
}
