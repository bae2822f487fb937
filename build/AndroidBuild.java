/*
 * Prepares the app's libraries and resources for a JVM test build. main first calls unpack for the
 * main and test AAR folders. unpack extracts their jars into the class folders and fills two
 * shared collections: the library resource folders and the R packages. main then builds a single
 * aapt package run from those collections, which writes the resource APK and the R sources. Last,
 * it writes the properties file that points the tests at that APK, so unpack must finish before
 * the aapt command is built.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by the pom (generate-sources): unpacks the AARs that maven-dependency-plugin copied
 * to target/aars into the class folders, links the app's and the libraries' resources with aapt
 * into target/app.ap_ and R sources, and tells Robolectric where that resource APK is.
 * Usage: java build/AndroidBuild.java PROJECT_DIR FRAMEWORK_RES_APK
 */
public class AndroidBuild {
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    // aapt v1 does not read aapt2's short form of an id resource
    static final Pattern SHORT_ID = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");

    public static void main(String[] args) throws Exception {
        // args[0] is the project directory, and args[1] is the framework resource APK that aapt
        // links against through -I.
        Path base = Paths.get(args[0]), target = base.resolve("target");
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        unpack(target.resolve("aars/main"), target.resolve("classes"), target.resolve("aar-res"), resDirs, packages);
        // Test AARs get no resource folder, because with resOut null their res/ entries are
        // skipped. Their jars are still extracted and their R package is still recorded.
        unpack(target.resolve("aars/test"), target.resolve("test-classes"), null, resDirs, packages);

        Path manifest = base.resolve("src/main/AndroidManifest.xml"), apk = target.resolve("app.ap_");
        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        // -m writes the R sources into package folders under gen, and --auto-add-overlay lets a
        // library folder add resources that the app's res does not declare.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", args[1], "-J", gen.toString(), "-F", apk.toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        cmd.add("-A");
        cmd.add(base.resolve("src/main/assets").toString());
        cmd.add("--extra-packages");
        // aapt also writes an R class in each library package, given as a list such as
        // "pkg.a:pkg.b". The TreeSet keeps that list sorted and free of duplicates, so the command
        // line is the same on every run.
        cmd.add(String.join(":", packages));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit stops the build before the config below can point the tests at a missing
        // or stale app.ap_.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\nandroid_merged_manifest=" + manifest
                + "\nandroid_custom_package=in.zenladex.maplocation\n");
    }

    /**
     * Handles every .aar in aarDir; a missing folder just means there are no AARs of that scope. A
     * library's package is recorded only when the AAR has both a non-empty R.txt and a package
     * attribute in its manifest; otherwise the empty defaults match nothing.
     */
    static void unpack(Path aarDir, Path classes, Path resOut, List<String> resDirs, Set<String> packages) throws IOException {
        if (!Files.isDirectory(aarDir)) return;
        Files.createDirectories(classes);
        try (DirectoryStream<Path> aars = Files.newDirectoryStream(aarDir, "*.aar")) {
            for (Path aar : aars) {
                // Each AAR's resources go under a folder named after the file, so libraries with
                // the same resource paths do not overwrite each other.
                String name = aar.getFileName().toString().replace(".aar", "");
                boolean hasRes = false;
                String manifest = "", rTxt = "";
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry entry : Collections.list(zip.entries())) {
                        String path = entry.getName();
                        if (entry.isDirectory()) continue;
                        if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
                            try (InputStream in = zip.getInputStream(entry)) {
                                extractJar(in, classes);
                            }
                        } else if (path.equals("AndroidManifest.xml")) {
                            manifest = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                        } else if (path.equals("R.txt")) {
                            rTxt = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8).trim();
                        } else if (path.startsWith("res/") && resOut != null) {
                            hasRes = true;
                            Path out = resOut.resolve(name).resolve(path);
                            Files.createDirectories(out.getParent());
                            byte[] bytes = zip.getInputStream(entry).readAllBytes();
                            // For example, <id name="x" /> becomes <item type="id" name="x"/>. An
                            // id tag with any other attribute does not match and is written
                            // unchanged.
                            if (path.startsWith("res/values") && path.endsWith(".xml")) {
                                String xml = new String(bytes, StandardCharsets.UTF_8);
                                bytes = SHORT_ID.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>")
                                        .getBytes(StandardCharsets.UTF_8);
                            }
                            Files.write(out, bytes);
                        }
                    }
                }
                // hasRes is only set when resOut is non-null, so this line never resolves against
                // a null resOut.
                if (hasRes) resDirs.add(resOut.resolve(name).resolve("res").toString());
                Matcher m = PACKAGE.matcher(manifest);
                if (!rTxt.isEmpty() && m.find()) packages.add(m.group(1));
            }
        }
    }

    /**
     * Copies each jar entry by its path into classes, for example a/b/C.class to
     * classes/a/b/C.class, replacing a file an earlier jar wrote, and skips META-INF. The stream
     * stays open for the caller to close.
     */
    static void extractJar(InputStream in, Path classes) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
            Path out = classes.resolve(entry.getName()).normalize();
            Files.createDirectories(out.getParent());
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
