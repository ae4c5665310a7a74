/*
 * Checks the HTML that JavaHighlight.highlight produces: the CSS class each kind of token
 * receives, and the escaping of markup characters.
 */
package ru.k2s.sam.gdk.taglet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JavaHighlightTest {
    private static String span(String theClass, String text) {
        return "<span class=\"example_" + theClass + "\">" + text + "</span>";
    }

    @Test
    public void eachTokenKindGetsItsClass() throws Exception {
        // A nested block comment stays a single span, and a line comment stops before the newline,
        // which is kept. List2 counts as a class and MAX_1 as a constant, but x2 and y stay plain.
        assertEquals(span("comment", "/* a /* nested */ one */") + " " + span("modifier", "public") + " "
                + span("proclamation", "class") + " " + span("class", "List2") + " { "
                + span("modifier", "static") + " " + span("type", "int") + " " + span("constant", "MAX_1") + " = "
                + span("number", "42") + "; " + span("comment", "// line") + "\n"
                + span("control", "if") + " (x2 " + span("reserved", "instanceof") + " y) " + span("control", "return") + " "
                + span("literal", "null") + "; }",
                JavaHighlight.highlight("/* a /* nested */ one */ public class List2 { static int MAX_1 = 42; // line\nif (x2 instanceof y) return null; }"));
    }

    @Test
    public void stringsAndOperatorsAreEscaped() throws Exception {
        // Escaping happens both outside and inside string and char literals. The escaped quote
        // does not end the string, and a lone / stays plain text.
        assertEquals("a &lt; b &amp;&amp; c &gt; d / e " + span("string", "\"&lt;\\\"&amp;\"") + " + " + span("string", "'&gt;'"),
                JavaHighlight.highlight("a < b && c > d / e \"<\\\"&\" + '>'"));
    }
}
