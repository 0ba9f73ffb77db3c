/*
 * Plain data holder with public mutable fields and no behaviour; other classes fill and read it.
 */
package app.model;

/**
 * One table of the floor plan (salle_table): its name, size, state and place on the plan.
 */
public final class TableInfo {
    public int id;
    public String name;
    public String size;
    public String state;
    public int position;
    public int positionX;
    public int positionY;
}
