/*
 * Reads the ids in R.java, collects every resource name found under the res folder, and writes a
 * public.xml that pins each collected name to its R id. Names go through a sorted set, so the
 * output order depends only on the names and not on the order of the walk. The arguments are used
 * in order: args[0] is the R.java file, args[1] the res folder and args[2] the output file. Names
 * not found in R.java are reported on stderr and left out; the build does not fail.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: writes values/public.xml for the resources under a res folder, pinning each to the
 * id that R.java gives it (and declaring the ids that layouts name), so the resource table that aapt builds agrees with the R the code
 * compiles against. Usage: java PublicXml.java R.java resDir outFile
 */
public class PublicXml {
    /**
     * R.java is read line by line, and this marks the inner class, e.g. "class string {", whose
     * name becomes the type of every field after it.
     */
    private static final Pattern R_CLASS = Pattern.compile("class (\\w+) \\{");
    /**
     * Only scalar int fields with an 8-digit lowercase hex value match, so int[] styleable arrays
     * and decimal styleable indexes are never read as ids.
     */
    private static final Pattern R_FIELD = Pattern.compile("int (\\w+) = (0x[0-9a-f]{8});");
    /**
     * string-array comes before string in the alternation so that the longer tag wins. The name
     * attribute must be in the opening tag itself.
     */
    private static final Pattern VALUE = Pattern.compile("<(string-array|string|color|dimen|style|attr|item|integer|bool)\\b[^>]*?name=\"([^\"]+)\"([^>]*)>");
    private static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");
    private static final Pattern ENUM = Pattern.compile("<enum name=\"(\\w+)\"");

    public static void main(String[] args) throws IOException {
        Map<String, String> ids = new TreeMap<>();
        String type = null;
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            Matcher c = R_CLASS.matcher(line);
            if (c.find()) {
                type = c.group(1);
            }
            Matcher f = R_FIELD.matcher(line);
            if (f.find()) {
                // Keys look like string/app_name, the same type/name form that the resource walk
                // below builds.
                ids.put(type + "/" + f.group(1), f.group(2));
            }
        }
        TreeSet<String> resources = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Paths.get(args[1]))) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Qualifiers are dropped from the folder name: values-zh becomes values and
                // drawable-hdpi becomes drawable.
                String dir = file.getParent().getFileName().toString().replaceAll("-.*", "");
                String name = file.getFileName().toString();
                if (dir.equals("values")) {
                    // The output file is skipped, so the public entries of an earlier run are not
                    // read back as resources.
                    if (name.equals("public.xml")) {
                        continue;
                    }
                    Matcher v = VALUE.matcher(read(file));
                    while (v.find()) {
                        String kind = v.group(1);
                        if (kind.equals("item")) {
                            // An item names its type in a type attribute. Items without one, such
                            // as the items inside a style, are skipped.
                            Matcher t = Pattern.compile("type=\"(\\w+)\"").matcher(v.group(0));
                            if (!t.find()) {
                                continue;
                            }
                            kind = t.group(1);
                        }
                        resources.add(kind.replace("string-array", "array") + "/" + v.group(2));
                    }
                    Matcher e = ENUM.matcher(read(file));
                    while (e.find()) {
                        resources.add("id/" + e.group(1));
                    }
                } else {
                    // The name is cut at the first dot, so icon.9.png becomes drawable/icon.
                    resources.add(dir + "/" + name.substring(0, name.indexOf('.')));
                    Matcher id = NEW_ID.matcher(dir.equals("layout") ? read(file) : "");
                    while (id.find()) {
                        resources.add("id/" + id.group(1));
                    }
                }
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String resource : resources) {
            // R field names have underscores where style names have dots, so style/App.Dark is
            // looked up as style/App_Dark. The name that is written keeps the dot.
            String id = ids.get(resource.replace('.', '_'));
            if (id == null) {
                System.err.println("PublicXml: not in R.java, left unpinned: " + resource);
                continue;
            }
            String[] parts = resource.split("/");
            if (parts[0].equals("id")) {
                // ids first named in layouts are declared here too, for aapt to pin them
                out.append("    <item type=\"id\" name=\"").append(parts[1]).append("\" />\n");
            }
            out.append("    <public type=\"").append(parts[0]).append("\" name=\"").append(parts[1])
                    .append("\" id=\"").append(id).append("\" />\n");
        }
        Path target = Paths.get(args[2]);
        Files.createDirectories(target.getParent());
        Files.write(target, out.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }
}
