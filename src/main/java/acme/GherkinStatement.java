package acme;

import java.util.Vector;

/**
 * One Given/When/Then/And/But line of a scenario read from a feature file: the id of the stored
 * statement whose template matched, the statement type (1 Given, 2 When, 3 Then; And and But take
 * the type of the line before), the keyword as written and the values captured from the line.
 */
class GherkinStatement {
    int id;
    int type;
    String typeName;
    /**
     * Held as given, not copied.
     */
    Vector values;

    /**
     * No field is checked; nulls are kept as passed.
     */
    public GherkinStatement(int id, int type, String typeName, Vector values) {
        this.id = id;
        this.type = type;
        this.typeName = typeName;
        this.values = values;
    }
}
