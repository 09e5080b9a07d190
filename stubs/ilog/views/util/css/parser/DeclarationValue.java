/*
 * Stand-in for the framework class ilog.views.util.css.parser.DeclarationValue, which can't be
 * had here. Written from its callers in this project: the value of one CSS declaration.
 */
package ilog.views.util.css.parser;

/**
 * The value of a declaration <code>name: value;</code> of a style sheet.
 */
public class DeclarationValue {
    private final String name;
    private final String value;

    /** Creates the value of the declaration <code>name</code>. */
    public DeclarationValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** Returns the declared property name. */
    public String getName() {
        return name;
    }

    /** Returns the value as written, without enclosing quotes. */
    public String getValueAsString() {
        return value;
    }
}
