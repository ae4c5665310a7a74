/*
 * Renders a custom javadoc block tag as highlighted example code. Each tag's first sentence
 * becomes a title, and the rest of the text goes through JavaHighlight, which returns HTML with a
 * span class for each token kind. Inline link tags inside the example body become anchors.
 * classToHREF builds their relative URLs from the referenced name and the path of the documented
 * source file. Any exception while rendering becomes a red error message in the page, returned in
 * place of the HTML.
 */
package ru.k2s.sam.gdk.taglet;

import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.SeeTag;
import com.sun.javadoc.Tag;
import com.sun.tools.doclets.Taglet;

import java.io.File;
import java.text.BreakIterator;
import java.util.Map;
import java.util.StringTokenizer;

public class ExampleTaglet implements Taglet {
	
	public ExampleTaglet() {}
    	
	/**
	 * Allowed in every javadoc context: fields, constructors, methods, overview, packages and
	 * types.
	 */
	public boolean inField() {
		return true;
	}


    public boolean inConstructor() {
        return true;
    }

    public boolean inMethod() {
        return true;
    }

    public boolean inOverview() {
        return true;
    }

    public boolean inPackage() {
        return true;
    }

    public boolean inType() {
        return true;
    }


    public boolean isInlineTag() {
        return false;
    }

    /**
     * The tag name written after @ in doc comments; register also uses it as the map key.
     */
    public String getName() {
        return "ru.k2s.example";
    }
    
    /**
     * An existing entry under the same name is removed first, so this instance takes its place.
     */
    public static void register(Map tagletMap) {
        ExampleTaglet tag = new ExampleTaglet();
        if (tagletMap.get(tag.getName()) != null){
          tagletMap.remove(tag.getName());
        }
        tagletMap.put(tag.getName(), tag);
     }
    
    
    /**
     * Renders one tag as a whole: unlike the array form, the first sentence is not split off as a
     * title, and inline links are highlighted as plain source text.
     */
    public String toString(Tag tag)
    {
        try {
            return new StringBuffer("<pre class=\"example\">").append(JavaHighlight.highlight(tag.text())).append("</pre>").toString();
        } catch(Exception e) {
            return "<font color=\"red\">Error parsing examples...</font>";
        }
    }
    
    
    /**
     * Builds one definition-list entry for all example tags of a comment. The heading is singular
     * or plural by tag count, and a null or empty array gives an empty string, so no heading
     * appears.
     */
    public String toString(Tag[] tags) 
	{
      if ((tags == null) || (tags.length == 0))
      {
           return "";
      }
      else {
        try {
        	StringBuffer result = new StringBuffer();
        	if (tags.length > 1) result.append("<DT><b>Examples:</b><DD>");
        	else result.append("<DT><b>Example:</b><DD>");
        	
        	for (int i=0;i< tags.length; i++)
        	{
	            // Raw text that still holds inline tags in their source form; the offsets below
	            // are measured in it.
	            String wholeInput = tags[i].text();
	            Tag[] firstSentence = tags[i].firstSentenceTags();
	            result.append("<div class=\"example_title\">");
		
	            for (int k=0; k< firstSentence.length; k++)
	            {
	        	    result.append(firstSentence[k].text());
	            }
	            result.append("</div>");
	    
	            // The first sentence boundary is the offset in the raw text where the example body
	            // starts; text with no sentence break is all title.
	            BreakIterator iter = BreakIterator.getSentenceInstance();
	            iter.setText(wholeInput);
	            int firstSentenceEnd = iter.next();
	            String exampleInput = wholeInput.substring(firstSentenceEnd);
     
	            Tag[] inline = tags[i].inlineTags();
	            // One inline tag is the usual case when the text has no inline links, so the whole
	            // body is highlighted in one go.
	            if ((inline.length == 1)) 
	            {
	    	        // simple case
	    	        result.append(new StringBuffer("<pre class=\"example\"> ").append(JavaHighlight.highlight(exampleInput)).append("</pre>").toString());
	            } 
	            else 
	            {
	    	        result.append("<pre class=\"example\"> ");
	    	        int at = 0; // where the tag starts in the whole input
	    	        for (int k=0; k< inline.length; k++)
	    	        {
			     if (inline[k] instanceof SeeTag)
		             {
		    	        // referenced members, classes and packages are rendered as links, but those of the title sentence are skipped
		    	        at = wholeInput.indexOf('}', at) + 1;
		    	        if (at <= firstSentenceEnd) continue;
                                // An empty label falls back to the referenced name below; when no
                                // member, class or package is resolved, the anchor keeps the label
                                // with an empty href.
                                String label = ((SeeTag)inline[k]).label();
                                String theClass = null;
                                String href = "";
                                // A member link points at its class page plus an anchor with the
                                // member name, and for methods the signature is appended too, e.g.
                                // Foo.html#sum(int, int). Only member links get the example_class
                                // span.
                                if ((((SeeTag)inline[k]).referencedMember() != null))
                                {
                                        if (label.length() == 0)
                                          label = ((SeeTag)inline[k]).referencedMember().name();
                                        theClass="example_class";
                                        // The tag's source position makes the link relative to the
                                        // page of the file being documented.
                                        href = classToHREF(((SeeTag)inline[k]).referencedClassName(), inline[k].position().file().getPath());
                                        href = new StringBuffer(href).append("#").append(((SeeTag)inline[k]).referencedMember().name()).toString();
                                        if (((SeeTag)inline[k]).referencedMember().isMethod())
                                           	href = new StringBuffer(href).append(((MethodDoc)((SeeTag)inline[k]).referencedMember()).signature()).toString();
                                } 
                                else if ((((SeeTag)inline[k]).referencedClass() != null))
                                {
		    	                    if (label.length() == 0) label = ((SeeTag)inline[k]).referencedClass().name();
		    	                    href = classToHREF(((SeeTag)inline[k]).referencedClassName(), inline[k].position().file().getPath());
		    	                }
		                        else if ((((SeeTag)inline[k]).referencedPackage() != null))
		    	                {
		    		                if (label.length() == 0) label = ((SeeTag)inline[k]).referencedPackage().name();
		    		                // Appending .package-summary lets classToHREF treat the
		    		                // package summary page like a class page.
		    		                href =  classToHREF(((SeeTag)inline[k]).referencedPackage().name()+".package-summary", inline[k].position().file().getPath());
		    	                }
		    	                if (theClass != null) result.append(new StringBuffer("<span class=\"").append(theClass).append("\">").toString());
		                        result.append(new StringBuffer("<a href=\"").append(href).append("\">").append(label).append("</a>").toString());
		                        if (theClass != null) result.append("</span>");
			     } else {
		    		    // Worked case: with firstSentenceEnd 12, a text tag at offset 0 of length
		    		    // 30 is emitted from index 12. The min keeps the start inside the text
		    		    // when the whole tag lies in the title.
		    		    if (at < firstSentenceEnd) 
		    		    {
		    			  // a text tag that starts in the title sentence is shown from where the title ends
		    			  result.append(JavaHighlight.highlight(inline[k].text().substring(Math.min(firstSentenceEnd - at, inline[k].text().length()))));
		    		    } else {
		    			  result.append(JavaHighlight.highlight(inline[k].text()));
		    		    }
		    		    // Keeps at aligned with wholeInput, so the next link's brace search starts
		    		    // after this text.
		    		    at += inline[k].text().length();
		    	        }
		            }
		            result.append("</pre>");
	            }
        	}
        	result.append("</DD></DD>");
       		return result.toString();
        	
        	} catch(Exception e) {
        		// Prints the trace and puts the exception text in the page.
        		e.printStackTrace();
        		return new StringBuffer("<font color=\"red\">Error parsing examples ").append(e.toString()).append("...</font>").toString();
        	}
        }
    }

    
    
    
    /**
     * Given the name of the class and the path name to the source file (if available)
     * this routine will generate a relative URL that can be used to reference 
     * the HTML file representing that class.
     * 
     */
    protected String classToHREF(String className, String source) {
          // The parts of the class name are matched against the directories of the source path to
          // find where the package tree starts.
          StringTokenizer clTokenizer = new StringTokenizer(className, ".");
          int clSize = clTokenizer.countTokens();
       
          if ( clSize > 1 ) {
            StringTokenizer flTokenizer = new StringTokenizer(source, File.separator);
            int flSize = flTokenizer.countTokens();
       
            // Scans the source directories, not the file name, for one equal to the first name
            // part.
            String ct = clTokenizer.nextToken();
            for (int fi=0; fi<flSize-1; fi++) { // the last element in the filepath is the filename and shall be skipped
              String t = flTokenizer.nextToken();
              
              if ( t.equals(ct) ) {
                int ci = 1;
                // Walks both paths together over the package parts only; the last name part is the
                // class.
                while ( (ci < clSize-1) && (fi < flSize-1) ) {
                  ct = clTokenizer.nextToken();
                  t = flTokenizer.nextToken();
                  // At the first difference it climbs one level per source directory below the
                  // last match, then descends by the rest of the name. E.g. a.b.C from
                  // src/a/d/X.java matches a, differs at b versus d, and gives ../b/C.html.
                  if ( !t.equals(ct) ) {
                    StringBuffer res = new StringBuffer();
                    for (int i=2; i<flSize-fi; i++) res.append("../");
                    res.append(ct);
                    while (clTokenizer.hasMoreTokens()) {
                      res.append(new StringBuffer("/").append(clTokenizer.nextToken()).toString());
                    }
                    res.append(".html");
                    return res.toString();
                  }
                  ci++;
                  fi++;
                }
                // The source path ran out of directories before the package did, so the remaining
                // parts form a subpath; e.g. a.b.c.D from a/X.java gives ./b/c/D.html.
                if (ci < clSize-1) {
                  StringBuffer res = new StringBuffer();
                  res.append(".");
                  while (clTokenizer.hasMoreTokens()) {
                    res.append(new StringBuffer("/").append(clTokenizer.nextToken()).toString());
                  }
                  res.append(".html");
                  return res.toString();
                }
                // The whole package matched, so only the class name remains, e.g. a.b.C from
                // src/a/b/X.java gives C.html. At most clSize-1 parts were read, so one always
                // remains here.
                if (clTokenizer.hasMoreTokens()) {
                  return new StringBuffer(clTokenizer.nextToken()).append(".html").toString();
                }
              }
            }
            
            // Reached only when no directory equals the first name part.
            System.err.println(new StringBuffer("Cannot resolve the classpath for ").append(className).toString());
            return "resolve-error.html";
          } else {
            // A name without dots is taken to be in the same directory.
            return new StringBuffer(clTokenizer.nextToken()).append(".html").toString();
          }
        }
	

}
