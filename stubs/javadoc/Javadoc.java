/* Stands in for the JDK 8 javadoc tool: it loads taglets and hands them the block tags of each doc comment, and does no more. */
package javadoc;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MemberDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.SeeTag;
import com.sun.javadoc.SourcePosition;
import com.sun.javadoc.Tag;
import com.sun.tools.doclets.Taglet;

import java.io.File;
import java.nio.file.Files;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Javadoc {
    private static final Pattern COMMENT = Pattern.compile("/\\*\\*(.*?)\\*/", Pattern.DOTALL);
    private static final Pattern BLOCK_TAG = Pattern.compile("(?m)^[ \\t]*@(\\S+)");
    private static final Pattern LINK = Pattern.compile("\\{@link(?:plain)?\\s+(([^}\\s]+)\\s*([^}]*))\\}");
    private static final Pattern PACKAGE = Pattern.compile("package\\s+([\\w.]+)\\s*;");

    /** java javadoc.Javadoc -taglet CLASS FILE.java... */
    public static void main(String[] args) throws Exception {
        Map taglets = new LinkedHashMap();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-taglet")) {
                Class.forName(args[++i]).getMethod("register", new Class[] {Map.class}).invoke(null, new Object[] {taglets});
            } else {
                File file = new File(args[i]);
                System.out.print(document(taglets, file, new String(Files.readAllBytes(file.toPath()), "UTF-8")));
            }
        }
    }

    /** What the taglets write for each doc comment of the source. */
    public static String document(Map taglets, File file, String source) {
        StringBuffer out = new StringBuffer();
        Matcher pkg = PACKAGE.matcher(source);
        String prefix = pkg.find() ? pkg.group(1) + "." : "";
        Matcher comment = COMMENT.matcher(source);
        while (comment.find()) {
            for (Iterator i = taglets.values().iterator(); i.hasNext();) {
                Taglet taglet = (Taglet) i.next();
                Tag[] tags = tags(file, prefix, comment.group(1), taglet.getName());
                if (tags.length > 0) out.append(taglet.toString(tags)).append('\n');
            }
        }
        return out.toString();
    }

    /** The block tags of that name in one doc comment (its text between the slash-stars) of a file whose package, with a dot, is the prefix. */
    public static Tag[] tags(File file, String prefix, String comment, String name) {
        comment = comment.replaceAll("(?m)^[ \\t]*\\*+", "");
        List tags = new ArrayList();
        Matcher tag = BLOCK_TAG.matcher(comment);
        boolean found = tag.find();
        while (found) {
            boolean wanted = tag.group(1).equals(name);
            int start = tag.end();
            found = tag.find();
            if (wanted) {
                tags.add(new TextTag(comment.substring(start, found ? tag.start() : comment.length()).trim(), file, prefix));
            }
        }
        return (Tag[]) tags.toArray(new Tag[tags.size()]);
    }

    static class TextTag implements Tag {
        final String text;
        final File file;
        final String prefix;

        TextTag(String text, File file, String prefix) {
            this.text = text;
            this.file = file;
            this.prefix = prefix;
        }

        public String text() {
            return text;
        }

        public Tag[] firstSentenceTags() {
            BreakIterator sentence = BreakIterator.getSentenceInstance();
            sentence.setText(text);
            return new TextTag(text.substring(0, Math.max(0, sentence.next())).trim(), file, prefix).inlineTags();
        }

        public Tag[] inlineTags() {
            List tags = new ArrayList();
            Matcher link = LINK.matcher(text);
            int last = 0;
            while (link.find()) {
                tags.add(new TextTag(text.substring(last, link.start()), file, prefix));
                tags.add(new LinkTag(link.group(1), file, prefix, link.group(2), link.group(3).trim()));
                last = link.end();
            }
            tags.add(new TextTag(text.substring(last), file, prefix));
            return (Tag[]) tags.toArray(new Tag[tags.size()]);
        }

        public SourcePosition position() {
            return new SourcePosition() {
                public File file() {
                    return file;
                }
            };
        }
    }

    /** A {@link ref label}: ref is pkg.Class#member(args), a class or a package. */
    static class LinkTag extends TextTag implements SeeTag {
        final String label;
        String className;
        Doc member;
        Doc type;
        Doc pkg;

        LinkTag(String text, File file, String prefix, String ref, String label) {
            super(text, file, prefix);
            this.label = label;
            int hash = ref.indexOf('#');
            String name = hash < 0 ? ref : ref.substring(0, hash);
            // Here a reference without # counts as a package only when its last segment starts
            // lowercase, whereas the javadoc tool checks references against the packages and
            // classes it actually knows.
            if (hash < 0 && Character.isLowerCase(name.charAt(name.lastIndexOf('.') + 1))) {
                pkg = new Doc(name, null);
                return;
            }
            if (name.length() == 0) name = file.getName().replaceFirst("\\.java$", "");
            // A name without a dot is simply given the file's own package, whereas the javadoc
            // tool resolves it through imports and the classpath.
            className = name.indexOf('.') < 0 ? prefix + name : name;
            type = new Doc(className.substring(className.lastIndexOf('.') + 1), null);
            if (hash >= 0) {
                String ofMember = ref.substring(hash + 1);
                int paren = ofMember.indexOf('(');
                member = paren < 0 ? new Doc(ofMember, null) : new Doc(ofMember.substring(0, paren), ofMember.substring(paren));
            }
        }

        public String label() {
            return label;
        }

        public String referencedClassName() {
            return className;
        }

        public ClassDoc referencedClass() {
            // Any non-package reference gets a class here, even one that does not exist, unlike
            // the javadoc tool, which returns null for a class it cannot find.
            return type;
        }

        public MemberDoc referencedMember() {
            return member;
        }

        public PackageDoc referencedPackage() {
            return pkg;
        }
    }

    /** A class, package or member: a method when it has a signature. */
    static class Doc implements ClassDoc, PackageDoc, MethodDoc {
        final String name;
        final String signature;

        Doc(String name, String signature) {
            this.name = name;
            this.signature = signature;
        }

        public String name() {
            return name;
        }

        public boolean isMethod() {
            return signature != null;
        }

        public String signature() {
            return signature;
        }
    }
}
