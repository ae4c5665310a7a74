/*
 * Splits a character stream into rough Java tokens for syntax highlighting, one per nextToken
 * call. It reads through a one-character pushback reader. The scanners for comments, identifiers,
 * numbers and strings read until a character ends the token, then push that one character back so
 * the next call starts on it. Each call stores the token text in value and returns a TT_ code.
 * Identifiers are classed by a shared static keyword table, filled on first construction, and then
 * by capitalisation, and read errors are logged and reported as end of input.
 */
package ru.k2s.sam.gdk.taglet;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.Hashtable;

/**
 * The terminology used here is very loose. This is not a compiler so
 * it just reaches for things that walk like java code and quack like it too.
 * It is far from 100% accurate.
 */
public class JavaTokenizer {
    /**
     * Text of the last token returned by nextToken; left unchanged when TT_EOF is returned.
     * JavaHighlight reads it directly.
     */
    String value;

    /**
     * Token kinds returned by nextToken. JavaHighlight maps every kind except TT_EOF, TT_OTHER and
     * TT_BRACKET to a CSS class.
     */
    static final int TT_EOF = -1;
    static final int TT_OTHER = 0;
    static final int TT_COMMENT = 1;
    static final int TT_BRACKET = 2;
    static final int TT_CLASS = 3;       // e.g. String
    static final int TT_CONSTANT = 4;    // e.g. CONSTANT_NAME
    static final int TT_MODIFIER = 5;    // e.g. final, volatile
    static final int TT_TYPE = 6;        // e.g. void
    static final int TT_CONTROL = 7;     // e.g. for
    static final int TT_PROCLAMATION = 8; 
    static final int TT_LITERAL = 9;
    static final int TT_RESERVED = 10;    // e.g. super
    static final int TT_NUMBER = 11;
    static final int TT_STRING = 12;

    /**
     * Built with the default capacity of one character, so every path unreads at most one
     * character before reading again.
     */
    private PushbackReader strmIn;


    JavaTokenizer(Reader in) {
      strmIn = new PushbackReader(in);
      // identifierType depends on the table being filled here, before any token is read.
      initJavaKeywords();
    }

    int nextToken() {
      try {
        int c = strmIn.read();
        if (c == -1) {
          return TT_EOF;
        } else if (c == '/') {
          int c2 = strmIn.read();
          if (c2 == '*') {
            value = parseSlashStar();
            return TT_COMMENT;
          } else if (c2 == '/') {
            value = parseSlashSlash();
            return TT_COMMENT;
          }
          // A lone slash is not a comment: the peeked character is pushed back and the slash falls
          // through to TT_OTHER below, e.g. a/b gives a, /, b.
          if (c2 != -1) strmIn.unread(c2);
        } else if (c == '(' || c == ')' || c == '[' || c == ']' || c == '{'
                   || c == '}') {
          value = new StringBuffer().append((char)c).toString();
          return TT_BRACKET;
        } else if (Character.isJavaIdentifierStart((char)c)) {
          value = parseIdentifier(c);
          return identifierType(value);
        } else if (Character.isDigit((char)c)) {
          value = parseNumber(c);
          return TT_NUMBER;
        } else if (c == '\"' || c == '\'') {
          value = parseString(c);
          return TT_STRING;
        }
        // Anything else, whitespace and operators included, is a one-character TT_OTHER token.
        value = new StringBuffer().append((char)c).toString();
        return TT_OTHER;
      } catch (IOException e) {
        System.err.println("Error reading!");
        System.err.println(e.getMessage());
        System.err.println(e.toString());
        return TT_EOF;
      }
    }


    private String parseSlashStar() throws IOException {
        StringBuffer buf = new StringBuffer("/*");
        int crnt = '*';
        int level = 1;
        while (level > 0) {
            int prev = crnt;
            crnt = strmIn.read();
            if (crnt == -1) {
                System.err.println("Unexpected end of file during slash-star comment parse!");
                break;
            }
            buf.append((char)crnt);
            if (crnt == '*' && prev == '/') {
              ++level;
            } else if (crnt == '/' && prev == '*') {
              --level;
            }
        }
        return buf.toString();
    }

    /**
     * Stops before the line break and pushes it back, so the break becomes the next TT_OTHER
     * token.
     */
    private String parseSlashSlash() throws IOException {
      StringBuffer buf = new StringBuffer("//");
      while (true) {
        int c = strmIn.read();
        if (c == -1 || c == '\r' || c == '\n') {
          if (c != -1) strmIn.unread(c);
          break;
        }
        buf.append((char)c);
      }
      return buf.toString();
    }

    /**
     * c is the first character, already read; the first character that cannot continue an
     * identifier is pushed back.
     */
    private String parseIdentifier(int c) throws IOException {
      StringBuffer buf = new StringBuffer();
      do {
        buf.append((char)c);
        c = strmIn.read();
      } while (c != -1 && Character.isJavaIdentifierPart((char)c));
      if (c != -1) strmIn.unread(c);
      return buf.toString();
    }

    /**
     * Keywords take their table type. Other words starting upper case are TT_CONSTANT if every
     * later letter is upper case, with digits and underscores ignored, and TT_CLASS otherwise:
     * MAX_SIZE is a constant, String a class, X a constant. Lower-case words are TT_OTHER.
     */
    private static int identifierType(String word) {
      if (javaKeywords.containsKey(word)) {
        return ((Integer)javaKeywords.get(word)).intValue();
      } else if (Character.isUpperCase(word.charAt(0))) {
        boolean bAllUpper = true;
        for (int i=1; i<word.length() && bAllUpper; ++i) {
          bAllUpper = !Character.isLetter(word.charAt(i)) ||
                Character.isUpperCase(word.charAt(i));
        }
        return bAllUpper ? TT_CONSTANT : TT_CLASS;
      }
      return TT_OTHER;
    }

    /**
     * Only decimal digits are read, so 3.14 gives 3, a TT_OTHER dot and 14, and 0x1F gives 0 and
     * then the word x1F.
     */
    private String parseNumber(int c) throws IOException {
      StringBuffer buf = new StringBuffer();
      do {
        buf.append((char)c);
        c = strmIn.read();
      } while (c != -1 && Character.isDigit((char)c));
      if (c != -1) strmIn.unread(c);
      return buf.toString();
    }

    /**
     * Handles double and single quotes, ending at the same quote it started with. A backslash
     * copies the following character as well, so an escaped quote does not end the string. A
     * newline ends the string early and is pushed back, and end of input ends it too, both without
     * a closing quote.
     */
    private String parseString(int c) throws IOException {
      StringBuffer buf = new StringBuffer();
      char limit = (char)c;
      buf.append(limit);
      while (true) {
        c = strmIn.read();
        if (c == -1) {
          System.err.println("Unexpected end of file during string parse!");
          break;
        } else if (c == '\n') {
          System.err.println("Unescaped \n in string! String parse aborted.");
          strmIn.unread(c);
          break;
        }
        buf.append((char)c);
        if (c == '\\') buf.append((char)strmIn.read());
        if (c == limit) break;
      }
      return buf.toString();
    }

    /**
     * Shared by all instances; maps keyword text to a TT_ code. Words not in it go through the
     * capitalisation rule in identifierType.
     */
    private static Hashtable javaKeywords;

    /**
     * Fills the table once; later calls find it non-null and do nothing.
     */
    private static void initJavaKeywords() {
      if (javaKeywords == null) {
        javaKeywords = new Hashtable();
        javaKeywords.put("abstract", new Integer(TT_MODIFIER));
        javaKeywords.put("boolean", new Integer(TT_TYPE));
        javaKeywords.put("break", new Integer(TT_CONTROL));
        javaKeywords.put("byte", new Integer(TT_TYPE));
        javaKeywords.put("case", new Integer(TT_CONTROL));
        javaKeywords.put("catch", new Integer(TT_CONTROL));
        javaKeywords.put("char", new Integer(TT_TYPE));
        javaKeywords.put("class", new Integer(TT_PROCLAMATION));
        javaKeywords.put("const", new Integer(TT_PROCLAMATION));
        javaKeywords.put("continue", new Integer(TT_CONTROL));
        javaKeywords.put("default", new Integer(TT_CONTROL));
        javaKeywords.put("do", new Integer(TT_CONTROL));
        javaKeywords.put("double", new Integer(TT_TYPE));
        javaKeywords.put("else", new Integer(TT_CONTROL));
        javaKeywords.put("extends", new Integer(TT_PROCLAMATION));
        javaKeywords.put("final", new Integer(TT_MODIFIER));
        javaKeywords.put("finally", new Integer(TT_CONTROL));
        javaKeywords.put("float", new Integer(TT_TYPE));
        javaKeywords.put("for", new Integer(TT_CONTROL));
        javaKeywords.put("goto", new Integer(TT_CONTROL));
        javaKeywords.put("if", new Integer(TT_CONTROL));
        javaKeywords.put("implements", new Integer(TT_PROCLAMATION));
        javaKeywords.put("import", new Integer(TT_PROCLAMATION));
        javaKeywords.put("instanceof", new Integer(TT_RESERVED));
        javaKeywords.put("int", new Integer(TT_TYPE));
        javaKeywords.put("interface", new Integer(TT_PROCLAMATION));
        javaKeywords.put("long", new Integer(TT_TYPE));
        javaKeywords.put("native", new Integer(TT_MODIFIER));
        javaKeywords.put("new", new Integer(TT_RESERVED));
        javaKeywords.put("package", new Integer(TT_PROCLAMATION));
        javaKeywords.put("private", new Integer(TT_MODIFIER));
        javaKeywords.put("protected", new Integer(TT_MODIFIER));
        javaKeywords.put("public", new Integer(TT_MODIFIER));
        javaKeywords.put("return", new Integer(TT_CONTROL));
        javaKeywords.put("short", new Integer(TT_TYPE));
        javaKeywords.put("static", new Integer(TT_MODIFIER));
        javaKeywords.put("super", new Integer(TT_RESERVED));
        javaKeywords.put("switch", new Integer(TT_CONTROL));
        javaKeywords.put("synchronized", new Integer(TT_MODIFIER));
        javaKeywords.put("this", new Integer(TT_RESERVED));
        javaKeywords.put("throws", new Integer(TT_PROCLAMATION));
        javaKeywords.put("transient", new Integer(TT_MODIFIER));
        javaKeywords.put("try", new Integer(TT_CONTROL));
        javaKeywords.put("void", new Integer(TT_TYPE));
        javaKeywords.put("volatile", new Integer(TT_MODIFIER));
        javaKeywords.put("while", new Integer(TT_CONTROL));
        javaKeywords.put("null", new Integer(TT_LITERAL));
        javaKeywords.put("true", new Integer(TT_LITERAL));
        javaKeywords.put("false", new Integer(TT_LITERAL));
      }
    }

    /**
     * Hidden so that instances are built only with a reader, which also fills the keyword table.
     */
    private JavaTokenizer() { }

}
