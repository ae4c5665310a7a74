package ru.k2s.sam.gdk.taglet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.sun.javadoc.Tag;
import com.sun.tools.doclets.Taglet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javadoc.Javadoc;
import org.junit.Test;

public class ExampleTagletTest {
    /**
     * This path is relative to the working directory, so the tests must run from the project root.
     * Its file name also supplies the class for a link with an empty class part, which is why
     * #twice(int) turns into Sample.html.
     */
    private static final String SAMPLE = "src/test/resources/ru/k2s/sam/gdk/taglet/Sample.java";
    private static final String PACKAGE = "package ru.k2s.sam.gdk.taglet;\n";

    /** What the javadoc stand-in writes for the source, as if it were the sample file. */
    private static String document(String source) {
        Map taglets = new HashMap();
        ExampleTaglet.register(taglets);
        return Javadoc.document(taglets, new File(SAMPLE), PACKAGE + source);
    }

    /** Calls the job with stdout and stderr caught: what it returns, or else printed, then what it printed on stderr. */
    private static String[] caught(Callable job) throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream(), errBytes = new ByteArrayOutputStream();
        // Both streams use autoflush and UTF-8, so all captured bytes are written by the time the
        // job returns and decode the same way they were encoded.
        System.setOut(new PrintStream(outBytes, true, "UTF-8"));
        System.setErr(new PrintStream(errBytes, true, "UTF-8"));
        Object result;
        try {
            result = job.call();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // A job that returns null yields its captured stdout, while any non-null result, even an
        // empty string, is used as is. A non-String result would fail this cast.
        return new String[] {result != null ? (String) result : outBytes.toString("UTF-8"), errBytes.toString("UTF-8")};
    }

    @Test
    public void startRendersTheSampleExamples() throws Exception {
        String out = caught(() -> {
            Javadoc.main(new String[] {"-taglet", ExampleTaglet.class.getName(), SAMPLE});
            return null;
        })[0];
        // The sample has two example tags, hence the plural header. In the first example, final
        // gets the modifier class and String gets the class class.
        assertTrue(out.startsWith("<DT><b>Examples:</b><DD><div class=\"example_title\">Prints a greeting.</div><pre class=\"example\"> "
                + "<span class=\"example_modifier\">final</span> <span class=\"example_class\">String</span> "));
        assertTrue(out.contains("<div class=\"example_title\">Highlights a line of code.</div>"));
        assertTrue(out.contains("<a href=\"JavaHighlight.html#highlight(String)\">highlight</a>"));
        assertTrue(out.endsWith("</pre></DD></DD>\n"));
    }

    @Test
    public void registerReplacesAnOlderTagletWithABlockTagAllowedEverywhere() {
        Map taglets = new HashMap();
        Taglet old = new ExampleTaglet();
        // register must drop this entry and put a new instance under the same key, and the size
        // check shows that it adds no second key.
        taglets.put("ru.k2s.example", old);
        ExampleTaglet.register(taglets);
        Taglet taglet = (Taglet) taglets.get("ru.k2s.example");
        assertNotSame(old, taglet);
        assertEquals(1, taglets.size());
        assertFalse(taglet.isInlineTag());
        assertTrue(taglet.inField() && taglet.inConstructor() && taglet.inMethod()
                && taglet.inOverview() && taglet.inPackage() && taglet.inType());
    }

    @Test
    public void sectionTitlesOneTwoOrNoExamples() {
        // The @see line ends the example body, and "Text." before the tag is not part of it. With
        // one tag the header is the singular "Example:", and the literal 1 gets its own number
        // span.
        assertEquals("<DT><b>Example:</b><DD><div class=\"example_title\">Adds one.</div>"
                + "<pre class=\"example\"> x = x + <span class=\"example_number\">1</span>;</pre></DD></DD>\n",
                document("/**\n * Text.\n * @ru.k2s.example Adds one.\n * x = x + 1;\n * @see Other\n */"));
        String two = document("/** @ru.k2s.example First.\n * a();\n * @ru.k2s.example Second.\n * b();\n */");
        assertTrue(two.startsWith("<DT><b>Examples:</b><DD><div class=\"example_title\">First.</div>"));
        assertTrue(two.contains("<div class=\"example_title\">Second.</div><pre class=\"example\"> b();</pre></DD>"));
        // An empty tag array gives no header at all, just an empty string.
        assertEquals("", new ExampleTaglet().toString(new Tag[0]));
    }

    @Test
    public void linksAreRelativeToTheSourceFile() throws Exception {
        // The job's result is non-null, so caught[0] is this returned HTML and caught[1] holds the
        // resolution message printed to stderr.
        String[] caught = caught(() -> document("/** @ru.k2s.example Links.\n * {@link #twice(int)} {@link ru.k2s.sam.gdk.other.Foo#SIZE size}"
                + " {@link ru.k2s.sam.gdk.other.Bar} {@link JavaTokenizer Tok} {@link ru.k2s.sam.gdk.other} {@linkplain org.example.Foo}\n */"));
        String out = caught[0];
        // Each expected href follows from a different kind of reference. An empty class part
        // points to Sample.html. A class in the sibling package gives ../other/, a package
        // reference gives its package-summary.html, and the unresolved org.example.Foo gives
        // resolve-error.html labelled with its simple name.
        assertTrue(out.contains("<span class=\"example_class\"><a href=\"Sample.html#twice(int)\">twice</a></span>"));
        assertTrue(out.contains("<span class=\"example_class\"><a href=\"../other/Foo.html#SIZE\">size</a></span>"));
        assertTrue(out.contains(" <a href=\"../other/Bar.html\">Bar</a> <a href=\"JavaTokenizer.html\">Tok</a>"));
        assertTrue(out.contains(" <a href=\"../other/package-summary.html\">ru.k2s.sam.gdk.other</a> <a href=\"resolve-error.html\">Foo</a>"));
        assertEquals("Cannot resolve the classpath for org.example.Foo", caught[1].trim());
        // A link inside the title is reduced to its plain text.
        assertEquals("<DT><b>Example:</b><DD><div class=\"example_title\">Calls JavaTokenizer.</div><pre class=\"example\"> a();</pre></DD></DD>\n",
                document("/** @ru.k2s.example Calls {@link JavaTokenizer}.\n * a();\n */"));
    }

    @Test
    public void singleTagIsHighlighted() {
        Tag tag = Javadoc.tags(new File(SAMPLE), "", " * @ru.k2s.example return a < b;", "ru.k2s.example")[0];
        // A single tag renders as a pre block alone, with no header or title. Its < is escaped.
        assertEquals("<pre class=\"example\"><span class=\"example_control\">return</span> a &lt; b;</pre>",
                new ExampleTaglet().toString(tag));
    }

    @Test
    public void unparsableExampleGivesTheErrorText() {
        // An empty tag body ends in a StringIndexOutOfBoundsException, which the taglet reports as
        // red error text instead of throwing.
        assertTrue(document("/** @ru.k2s.example */").startsWith("<font color=\"red\">Error parsing examples java.lang.StringIndexOutOfBoundsException"));
    }
}
