/*
 * Holds one piece of text in a public field, with no accessors.
 */
package in.zenladex.maplocation.model;

public class Label {
    public String text;
}
