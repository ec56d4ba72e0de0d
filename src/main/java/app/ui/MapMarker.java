/*
 * Plain public-field record with no behaviour: type, id, owner, position, name, three flags and
 * dialog rows.
 */
package app.ui;

public class MapMarker {
    public byte type;
    public int id;
    public BattleActor owner;
    public short[] position;
    public String name;
    public boolean enabled;
    public boolean active;
    public boolean marked;
    public String[][] dialogLines;
}
