/*
 * Turns Java-like source text into HTML for example blocks. JavaTokenizer splits the text into
 * tokens, and each token kind maps to a CSS class named example_something. The token text is
 * escaped and wrapped in a span with that class. Brackets and unclassified characters, whitespace
 * included, are escaped but left unwrapped, so the layout of the source is kept inside the
 * surrounding pre.
 */
package ru.k2s.sam.gdk.taglet;

import java.io.IOException;
import java.io.StringReader;

public class JavaHighlight {
    /**
     * Colorizes the tokens of the given text using HTML style tags.
     */
    public static String highlight(String inputString) throws IOException {
      JavaTokenizer tok = new JavaTokenizer(new StringReader(inputString));
      StringBuffer out = new StringBuffer();
      while (true) {
          String theClass = null;
          // tok.value holds the text of the token just returned; it is read after the switch for
          // every kind but EOF.
          int type = tok.nextToken();
          switch (type) {
              case JavaTokenizer.TT_EOF:
                  return out.toString();
              case JavaTokenizer.TT_OTHER:
              case JavaTokenizer.TT_BRACKET:
                  break;
              case JavaTokenizer.TT_COMMENT:
                  theClass = "example_comment";
                  break;
              case JavaTokenizer.TT_CLASS:
                  theClass = "example_class";
                  break;
              case JavaTokenizer.TT_CONSTANT:
                  theClass = "example_constant";
                  break;
              case JavaTokenizer.TT_MODIFIER:
                  theClass = "example_modifier";
                  break;
              case JavaTokenizer.TT_TYPE:
                  theClass = "example_type";
                  break;
              case JavaTokenizer.TT_CONTROL:
                  theClass = "example_control";
                  break;
              case JavaTokenizer.TT_PROCLAMATION:
                  theClass = "example_proclamation";
                  break;
              case JavaTokenizer.TT_LITERAL:
                  theClass = "example_literal";
                  break;
              case JavaTokenizer.TT_RESERVED:
                  theClass = "example_reserved";
                  break;
              case JavaTokenizer.TT_NUMBER:
                  theClass = "example_number";
                  break;
              case JavaTokenizer.TT_STRING:
                  theClass = "example_string";
                  break;
              // A type code with no case ends output early: the code and value are logged, and
              // what was built so far is returned.
              default:
                  System.err.println("Unknown token!");
                  System.err.println(new StringBuffer().append("code:  ").append(type).toString());
                  System.err.println(new StringBuffer().append("value: ").
                                     append(tok.value).toString());
                  return out.toString();
          }
          if (theClass != null) {
              out.append(new StringBuffer().append("<span class=\"").append(theClass).append("\">").toString());
              out.append(HtmlEscape(tok.value));
              out.append("</span>");
          } else {
              out.append(HtmlEscape(tok.value));
          }
      }
    }
    
    
    /**
     * <pre>
     * &   ->  &amp;
     * <   ->  &lt;
     * >   ->  &gt;
     * </pre>
     */
    protected static String HtmlEscape(String text) {
      // Only these three characters are replaced; all others, quotes included, are copied as they
      // are. The output goes into span or pre content.
      StringBuffer strBuf = new StringBuffer();
      for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        switch (c) {
        case '&':
          strBuf.append("&amp;");
          break;
        case '<':
          strBuf.append("&lt;");
          break;
        case '>':
          strBuf.append("&gt;");
          break;
        default:
          strBuf.append(c);
          break;
        }
      }
      return strBuf.toString();
    }

}
