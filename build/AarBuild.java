/*
 * Unpacks Android library archives (AARs) into Maven's class folders and drives aapt to produce
 * the R sources and the packaged resources. main reads the two AAR lists written by an earlier
 * step and drops from the test list any AAR that is also a main one. It unpacks each main AAR
 * through unpack and collects its non-empty res folder and manifest package. It merges assets into
 * target/aapt/assets, with the app's copied first and each library's copied over them. It then
 * runs one aapt call and fails the build on a non-zero exit code.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin) in generate-sources: Maven puts no AAR on a class
 * path, so this unpacks each AAR's classes.jar (and libs/*.jar) into target/classes (test-only
 * AARs into target/test-classes), merges the app's and the libraries' assets, and runs Debian's
 * aapt over src/main/res and the libraries' res/ to make the R classes and the resource apk that
 * Robolectric reads. Arguments: project dir, build dir.
 */
public class AarBuild {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        List<Path> mainAars = list(target.resolve("aars-main.txt"));
        List<Path> testAars = new ArrayList<>(list(target.resolve("aars-test.txt")));
        // An AAR that appears in both lists is unpacked only once, into target/classes, which
        // tests can also see.
        testAars.removeAll(mainAars);
        Path assets = target.resolve("aapt/assets");
        copyTree(base.resolve("src/main/assets"), assets);
        List<String> res = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (Path aar : mainAars) {
            Path dir = unpack(aar, target.resolve("aars"), target.resolve("classes"));
            Path r = dir.resolve("res");
            boolean hasRes = false;
            if (Files.isDirectory(r)) {
                try (var entries = Files.list(r)) {
                    // A res folder that exists but is empty is skipped, so it adds neither an -S
                    // flag nor a package.
                    hasRes = entries.findAny().isPresent();
                }
            }
            if (hasRes) {
                res.add(r.toString());
                // res and packages grow together, so every library that contributes resources also
                // gets an R class in its own package.
                packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
            // Library assets are copied with replace after the app's assets, so a library file at
            // the same relative path overwrites the app's file, and a later library overwrites an
            // earlier one.
            copyTree(dir.resolve("assets"), assets);
        }
        for (Path aar : testAars) {
            unpack(aar, target.resolve("aars"), target.resolve("test-classes"));
        }
        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", target.resolve("aapt/resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // The app's res comes first in the -S order, and each library res follows in list order;
        // --auto-add-overlay lets the later folders add resources that the earlier ones lack.
        for (String r : res) {
            cmd.add("-S");
            cmd.add(r);
        }
        cmd.add("-A");
        cmd.add(assets.toString());
        cmd.add("--extra-packages");
        // aapt writes a further R class for each colon-separated package, matching the
        // colon-separated list that aapt reads here.
        cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // The app keeps its own in.healthapp.Manifest (src/main/java); aapt's copy of the declared
        // permissions would stand twice.
        Files.deleteIfExists(gen.resolve("in/healthapp/Manifest.java"));
    }

    /**
     * Returns an empty list when the file is missing. Otherwise the trimmed text is split on the
     * platform path separator and empty pieces are dropped, so "a.aar:b.aar\n" gives two paths on
     * Linux.
     */
    static List<Path> list(Path file) throws IOException {
        List<Path> out = new ArrayList<>();
        if (Files.exists(file)) {
            for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
                if (!s.isEmpty()) out.add(Paths.get(s));
            }
        }
        return out;
    }

    /** Unzips one AAR into a folder named by group and artifact; its jars go into classes. */
    static Path unpack(Path aar, Path aars, Path classes) throws IOException {
        Path versionDir = aar.getParent(), artifactDir = versionDir.getParent();
        Path repo = Paths.get(System.getProperty("user.home"), ".m2", "repository");
        // An AAR under the local Maven repository takes its group from the folders above the
        // artifact folder. For example, repository/com/example/lib/1.0/lib-1.0.aar gives group
        // "com.example" and folder "com.example_lib"; any other location gives "local_lib". The
        // version is not part of the folder name.
        String group = aar.startsWith(repo)
                ? repo.relativize(artifactDir.getParent()).toString().replace(File.separatorChar, '.')
                : "local";
        Path dir = aars.resolve(group + "_" + artifactDir.getFileName());
        Path stamp = dir.resolve(".unpacked");
        // Skips the work only when both the stamp in the unpack folder and the marker in the
        // classes folder exist. After the classes folder is cleaned, the jars are extracted again
        // even though the unpack folder survives.
        if (Files.exists(stamp) && Files.exists(classes.resolve(".aar_" + dir.getFileName()))) {
            return dir;
        }
        unzip(Files.newInputStream(aar), dir);
        Files.createDirectories(classes);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                ds.forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            unzip(Files.newInputStream(jar), classes);
        }
        // The stamps are written only after every jar has been extracted, so an interrupted run
        // repeats the whole unpack.
        Files.writeString(stamp, aar.toString());
        Files.writeString(classes.resolve(".aar_" + dir.getFileName()), aar.toString());
        return dir;
    }

    static void unzip(InputStream in, Path to) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            // Files.copy reads the ZipInputStream only to the end of the current entry. Closing
            // the ZipInputStream also closes the stream passed in.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // Entries whose normalised path leaves the target folder (for example "../x") are
                // dropped. So are all META-INF entries, which keeps jar manifests and signature
                // files out of the merged class folder.
                if (!out.startsWith(to) || e.getName().startsWith("META-INF/")) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        // The destination is created even when the source is missing, so aapt's -A folder always
        // exists.
        Files.createDirectories(to);
        if (!Files.isDirectory(from)) return;
        try (var walk = Files.walk(from)) {
            // Files.walk visits a directory before its contents, so each folder is created before
            // any file is copied into it.
            for (Path p : (Iterable<Path>) walk::iterator) {
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(out);
                else Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Takes the first package="…" attribute found in the manifest text.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }
}
