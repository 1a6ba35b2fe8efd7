// Build step run by Maven (generate-sources): sources, AAR classes, resources and R, Robolectric's test config.
// Usage: java build/AndroidRes.java <basedir> <build-dir> <android-all.jar> <framework-res.apk> <excluded-list|none>
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs as a single-file program: main sets the two root paths, then calls each step once in a
 * fixed order, because later steps read what earlier ones wrote. The AAR folders under target/aars
 * feed the resource rewrite, whose output folders and package list feed both the stub build and
 * the aapt run, and the test config points at the resources.ap_ that the aapt run produces.
 */
public class AndroidRes {
    /**
     * Absolute project and build roots, set at the start of main; every other method resolves its
     * paths against them, so none may run before main has set both.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        Path androidAll = Paths.get(args[2]), frameworkRes = Paths.get(args[3]);
        // The fifth argument is optional; when it is missing or is the word none, nothing is
        // excluded.
        copySources(args.length > 4 ? args[4] : "none");
        List<Path> mainAars = unpackAars("main", target.resolve("classes"), Set.of());
        // Names are the AAR file names without .aar, the same form unpackAars checks in skip, so a
        // library under both main and test is unpacked once and its classes go only to
        // target/classes.
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        unpackAars("test", target.resolve("test-classes"), mainNames);
        List<String> packages = new ArrayList<>();
        // packages is filled as a side effect with each resource-bearing AAR's manifest package,
        // and later joins aapt's --extra-packages list.
        List<Path> resDirs = rewriteAarRes(mainAars, packages);
        Path stub = buildAndroidStub(androidAll, frameworkRes, resDirs);
        // run throws IllegalStateException when aapt exits non-zero. Only when RES_LENIENT is
        // exactly the string true is the build retried without src/main/res, so R then holds only
        // the AAR and framework resources; any other value rethrows and fails the build.
        try {
            runAapt(frameworkRes, stub, resDirs, packages, true);
        } catch (IllegalStateException e) {
            if (!"true".equals(System.getenv("RES_LENIENT"))) throw e;
            System.out.println("warning: src/main/res does not build; R made without it");
            runAapt(frameworkRes, stub, resDirs, packages, false);
        }
        // Written last because it names target/resources.ap_, which only the aapt run creates.
        writeTestConfig();
    }

    /** Copies src/main/java to target/included-src, leaving out the files on the exclusion list. */
    static void copySources(String listFile) throws IOException {
        // Each non-blank line not starting with # is one path relative to src/main/java with
        // forward slashes, such as pkg/Foo.java; lines are trimmed, and a path listed twice counts
        // once.
        Set<String> excluded = new HashSet<>();
        if (!listFile.equals("none")) {
            for (String line : Files.readAllLines(Paths.get(listFile))) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) excluded.add(line);
            }
        }
        Path src = base.resolve("src/main/java"), out = target.resolve("included-src");
        // Cleared first so a file deleted from the sources or newly excluded doesn't linger, and
        // so Files.copy, which has no replace option here, never meets an existing file.
        deleteTree(out);
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Separators become forward slashes so the list matches on any platform.
                String rel = src.relativize(f).toString().replace(File.separatorChar, '/');
                if (excluded.contains(rel)) continue;
                Path dest = out.resolve(rel);
                Files.createDirectories(dest.getParent());
                Files.copy(f, dest);
            }
        }
    }

    /** Unzips each AAR of target/aar-files/KIND and puts its class jars into classesDir. */
    static List<Path> unpackAars(String kind, Path classesDir, Set<String> skip) throws IOException {
        Path dir = target.resolve("aar-files").resolve(kind);
        List<Path> result = new ArrayList<>();
        // No folder for this kind gives an empty list, so later steps see no AARs.
        if (!Files.isDirectory(dir)) return result;
        List<Path> aars;
        try (Stream<Path> s = Files.list(dir)) {
            // Sorted so the unpack order, and with it which jar wins on a duplicate class entry
            // and the order of packages, is the same on every run.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            // For example lib.aar becomes lib, the name matched against skip and used as its
            // folder under target/aars.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            if (skip.contains(name)) continue;
            Path out = target.resolve("aars").resolve(name);
            // The whole AAR is unpacked, not just its jars, because rewriteAarRes later reads res,
            // R.txt and AndroidManifest.xml from the returned folder.
            deleteTree(out);
            unzip(aar, out, n -> true);
            Files.createDirectories(classesDir);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(out.resolve("classes.jar"))) jars.add(out.resolve("classes.jar"));
            if (Files.isDirectory(out.resolve("libs"))) {
                try (Stream<Path> s = Files.list(out.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            // All jars merge into one class folder and later entries replace earlier ones;
            // META-INF is dropped except .kotlin_module files, which Kotlin needs to find
            // top-level declarations in those classes.
            for (Path jar : jars) unzip(jar, classesDir, n -> !n.startsWith("META-INF") || n.endsWith(".kotlin_module"));
            result.add(out);
        }
        return result;
    }

    /**
     * Matches a macro definition whose body has no tags, with the name in group 1 and the raw
     * value in group 2.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");

    /** Copies each AAR's res/ to target/aar-res/NAME, rewritten for aapt 1. Returns the res dirs. */
    static List<Path> rewriteAarRes(List<Path> aars, List<String> packages) throws IOException {
        // A first pass over every AAR's values folders builds one macro table before anything is
        // written, so a reference can resolve to a macro defined in another library; when two
        // define the same name, the later AAR in sorted order wins.
        Map<String, String> macros = new HashMap<>();
        for (Path aar : aars) {
            for (Path f : xmlFiles(aar.resolve("res"))) {
                if (!f.getParent().getFileName().toString().startsWith("values")) continue;
                Matcher m = MACRO.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        List<Path> dirs = new ArrayList<>();
        Path root = target.resolve("aar-res");
        // The whole output root is cleared so folders of AARs no longer present disappear.
        deleteTree(root);
        for (Path aar : aars) {
            Path res = aar.resolve("res");
            // An AAR without res gets no output folder and its package is not added.
            if (!Files.isDirectory(res)) continue;
            Path rtxt = aar.resolve("R.txt");
            // A package is added only when R.txt has content, so an AAR without resources gets no
            // R class; a package shared by several AARs is added once.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(aar.resolve("AndroidManifest.xml")));
                if (pm.find() && !packages.contains(pm.group(1))) packages.add(pm.group(1));
            }
            Path out = root.resolve(aar.getFileName());
            for (Path f : filesUnder(res)) {
                Path dest = out.resolve(res.relativize(f).toString());
                Files.createDirectories(dest.getParent());
                // Non-XML files such as images are copied byte for byte.
                if (!f.toString().endsWith(".xml")) { Files.copy(f, dest); continue; }
                String text = Files.readString(f);
                boolean values = f.getParent().getFileName().toString().startsWith("values");
                if (values) {
                    // Both the empty-element and the open-close forms of an id declaration become
                    // a generic id item, for example <id name="x"/> becomes <item type="id"
                    // name="x"/>.
                    text = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    text = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                    // Macro definitions are removed from the output; their values were captured in
                    // the first pass and are inlined where referenced.
                    text = MACRO.matcher(text).replaceAll("");
                    // Declarations of android: attributes lose their format, whichever order name
                    // and format appear in, so they only name the framework attribute.
                    text = text.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
                    text = text.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
                    // A dimen whose value ends in % becomes a generic item of type dimen, for
                    // example <dimen name="w">50%</dimen> becomes <item name="w"
                    // type="dimen">50%</item>.
                    text = text.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
                } else {
                    // Outside values folders an id reference becomes a declaration, so an id used
                    // only by reference in a layout still gets created.
                    text = text.replace("=\"@id/", "=\"@+id/");
                }
                // Repeats because a macro's value can itself be a macro reference: if a holds
                // @macro/b and b holds @string/s, two passes are needed. Unknown names are written
                // back unchanged, so their text never stops containing @macro/, which is why the
                // loop stops after ten passes; quoteReplacement keeps dollar signs and backslashes
                // in values literal.
                for (int i = 0; i < 10 && text.contains("@macro/"); i++) {
                    Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(text);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group(0))));
                    m.appendTail(sb);
                    text = sb.toString();
                }
                Files.writeString(dest, text);
            }
            dirs.add(out);
        }
        return dirs;
    }

    /** Builds target/android-stub.apk: the android attrs and colours newer than framework-res that resources use. */
    static Path buildAndroidStub(Path androidAll, Path frameworkRes, List<Path> resDirs) throws Exception {
        // Every android: entry framework-res defines, kept as type/name such as attr/foo, read
        // from aapt's resource dump; the dump's exit code isn't checked.
        Set<String> known = new HashSet<>();
        Matcher km = Pattern.compile("spec resource 0x01[0-9a-f]{6} android:([a-z]+)/([A-Za-z0-9_.]+)")
                .matcher(run(List.of("aapt", "dump", "resources", frameworkRes.toString()), false));
        while (km.find()) known.add(km.group(1) + "/" + km.group(2));
        Set<String> wanted = new TreeSet<>();
        List<Path> all = new ArrayList<>(resDirs);
        // The app's own resources are scanned too, though they aren't rewritten.
        all.add(base.resolve("src/main/res"));
        // Five forms count as a use: @android:color/ and @android:attr/ keep their type, while
        // ?android:attr/x, ?android:x, a style item name="android:x" and an XML attribute
        // android:x= all count as attr, so android:foo="..." in a layout adds attr/foo.
        Pattern ref = Pattern.compile("@android:(color|attr)/([A-Za-z0-9_]+)|\\?android:(?:attr/)?([A-Za-z0-9_]+)|name=\"android:([A-Za-z0-9_]+)\"|android:([A-Za-z0-9_]+)=");
        for (Path dir : all) {
            for (Path f : xmlFiles(dir)) {
                Matcher m = ref.matcher(Files.readString(f));
                while (m.find()) {
                    if (m.group(1) != null) wanted.add(m.group(1) + "/" + m.group(2));
                    else wanted.add("attr/" + (m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5)));
                }
            }
        }
        // What remains is used but unknown to framework-res; the TreeSet keeps the stub's entries
        // in a stable order.
        wanted.removeAll(known);
        StringBuilder values = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
        // The null parent limits the lookup to android-all, so this JVM's own classes can't answer
        // for android.R.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String w : wanted) {
                String type = w.substring(0, w.indexOf('/')), name = w.substring(w.indexOf('/') + 1);
                Integer id;
                try {
                    id = (Integer) cl.loadClass("android.R$" + type).getField(name).get(null);
                } catch (ReflectiveOperationException e) {
                    // A name android-all doesn't define either is left out of the stub.
                    continue;
                }
                // Each attr takes a broad union of formats so any value given to it is accepted,
                // and each colour gets one fixed value.
                if (type.equals("attr")) values.append("  <attr name=\"").append(name)
                        .append("\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>\n");
                else values.append("  <color name=\"").append(name).append("\">#ff000000</color>\n");
                // public.xml pins each entry to the id read from android-all, printed as eight hex
                // digits, so references compiled against the stub use the framework's own ids.
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
            }
        }
        Path stub = target.resolve("android-stub");
        deleteTree(stub);
        Files.createDirectories(stub.resolve("res/values"));
        Files.writeString(stub.resolve("res/values/values.xml"), values + "</resources>\n");
        Files.writeString(stub.resolve("res/values/public.xml"), pub + "</resources>\n");
        // Package android here and -x below make aapt put the stub's resources in the system
        // package, like framework-res, so the ids from public.xml fit.
        Files.writeString(stub.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Path apk = target.resolve("android-stub.apk");
        run(List.of("aapt", "package", "-f", "-x", "-M", stub.resolve("AndroidManifest.xml").toString(),
                "-S", stub.resolve("res").toString(), "-F", apk.toString()), true);
        return apk;
    }

    /**
     * Writes R sources to target/generated-sources/r and packages the resources into
     * target/resources.ap_; withApp chooses whether src/main/res takes part.
     */
    static void runAapt(Path frameworkRes, Path stub, List<Path> resDirs, List<String> packages, boolean withApp) throws Exception {
        Path gen = target.resolve("generated-sources/r");
        // Cleared so R classes of packages no longer listed don't remain.
        deleteTree(gen);
        Files.createDirectories(gen);
        // aapt writes an R class for the manifest's package and for each of these, the fixed ones
        // first and then each AAR package, joined by colons below.
        List<String> extra = new ArrayList<>(List.of("app", "com.renvatro.android.PanicAssistant", "app.camera", "app.remotecommands"));
        extra.addAll(packages);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes.toString(), "-I", stub.toString()));
        Path appRes = base.resolve("src/main/res");
        // App resources come first, and aapt prefers the first -S folder on a duplicate name, so
        // they win over the AARs'.
        if (withApp && Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        cmd.addAll(List.of("--extra-packages", String.join(":", extra), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        run(cmd, true);
    }

    /**
     * Puts the properties file on the test classpath under com/android/tools, where Robolectric
     * looks for it, with absolute paths to the manifest and the resource package.
     */
    static void writeTestConfig() throws IOException {
        Path dir = target.resolve("test-classes/com/android/tools");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("test_config.properties"),
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                        + "android_custom_package=com.renvatro.android.smartpanicsNG\n");
    }

    /**
     * stderr is merged into stdout and read fully before waitFor, so the child can't stall on a
     * full pipe. With check false the output is just returned and the exit code ignored; with
     * check true it is printed minus known noise lines, and a non-zero exit throws an
     * IllegalStateException naming the first two words, such as aapt package, which main catches.
     */
    static String run(List<String> cmd, boolean check) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        int rc = p.waitFor();
        if (check) {
            for (String line : out.split("\n")) {
                if (line.isBlank() || line.contains("is larger than entry count") || line.contains("Package not found for resource")
                        || line.startsWith("ResourceType W")) continue;
                System.out.println(line);
            }
            if (rc != 0) throw new IllegalStateException("failed (" + rc + "): " + String.join(" ", cmd.subList(0, 2)));
        }
        return out;
    }

    /**
     * A missing folder gives an empty list; files are sorted so every walk has the same order.
     */
    static List<Path> filesUnder(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    static List<Path> xmlFiles(Path dir) throws IOException {
        return filesUnder(dir).stream().filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
    }

    static void unzip(Path zip, Path out, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !keep.test(e.getName())) continue;
                // An entry whose normalized path would land outside out, such as one starting with
                // ../, is skipped.
                Path dest = out.resolve(e.getName()).normalize();
                if (!dest.startsWith(out)) continue;
                Files.createDirectories(dest.getParent());
                // Copies only the current entry's bytes from the stream and replaces any file
                // already there.
                Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order visits children before their parent, so each folder is empty when
            // deleted; a missing path does nothing.
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
