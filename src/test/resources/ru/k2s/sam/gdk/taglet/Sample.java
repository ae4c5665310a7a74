package ru.k2s.sam.gdk.taglet;

/**
 * A small source to run the taglet on.
 *
 * @ru.k2s.example Prints a greeting.
 * final String NAME = "World & <friends>"; // a constant
 * for (int i = 0; i < 2; i++) System.out.println("Hello, " + NAME);
 * @ru.k2s.example Highlights a line of code.
 * String html = {@link JavaHighlight#highlight(String) highlight}("int x2 = 42;");
 */
public class Sample {
}
