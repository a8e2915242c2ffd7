/*
 * Reads every jar named on the command line into memory and records each class it defines. It then
 * passes each class file through one ASM remapper, which renames android/support/ references that
 * no given jar defines, using the first matching prefix in the table. A jar is written back only
 * when a table entry matched in at least one of its classes, and its entries keep their order.
 * Support names that match no prefix are collected across all jars and reported once at the end,
 * with exit status 2.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * A minimal "jetifier" for AARs built against the pre-androidx support library, whose
 * jars are not served: rewrites, in place, each jar given whose classes refer to
 * android/support/... types that no given jar defines (androidx.core still ships a few
 * android.support.v4 classes of its own), using the prefix table below. A support name
 * with no entry in the table fails the build, so the table grows only as needed.
 * Usage: java -cp asm.jar:asm-commons.jar Jetify.java a.jar b.jar ...
 */
public class Jetify {
    /**
     * Entries are tried in order and the first matching prefix wins, so a more specific prefix
     * must come before any shorter one that also matches it. The remainder after the prefix is
     * appended unchanged, so a prefix without a trailing slash, such as RecyclerView, also renames
     * nested names like RecyclerView$Adapter.
     */
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v4/app/DialogFragment", "androidx/fragment/app/DialogFragment"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v7/app/", "androidx/appcompat/app/"},
        {"android/support/v7/preference/", "androidx/preference/"},
    };

    public static void main(String[] args) throws IOException {
        // Insertion-ordered, so jars are processed in command-line order and their entries are
        // written back in archive order.
        Map<Path, Map<String, byte[]>> jars = new LinkedHashMap<>();
        // Internal names (slash-separated, with no .class suffix) of every class in every given
        // jar; a support name found here is left alone.
        Set<String> defined = new HashSet<>();
        for (String arg : args) {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            // The whole file is read into memory first, so the same path can later be overwritten
            // while no input stream is open on it.
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(Path.of(arg))))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    // Directory entries are dropped, so a rewritten jar holds only file entries.
                    if (e.isDirectory()) continue;
                    entries.put(e.getName(), in.readAllBytes());
                    // Strips the six-character ".class" suffix, e.g. a/b/C.class becomes a/b/C.
                    if (e.getName().endsWith(".class")) defined.add(e.getName().substring(0, e.getName().length() - 6));
                }
            }
            jars.put(Path.of(arg), entries);
        }
        Set<String> unmapped = new TreeSet<>();
        // A one-element array lets the anonymous remapper set a flag that the loop below resets
        // before each class; the same remapper serves every class.
        boolean[] hit = new boolean[1];
        Remapper remapper = new Remapper(org.objectweb.asm.Opcodes.ASM9) {
            @Override public String map(String name) {
                // ClassRemapper calls this for each internal type name it meets; non-support
                // names, and support classes that some given jar defines, pass through unchanged.
                if (!name.startsWith("android/support/") || defined.contains(name)) return name;
                for (String[] m : MAP) {
                    if (name.startsWith(m[0])) { hit[0] = true; return m[1] + name.substring(m[0].length()); }
                }
                // An unmatched name is only recorded; the class is still rewritten if other names
                // in it matched.
                unmapped.add(name);
                return name;
            }
        };
        for (Map.Entry<Path, Map<String, byte[]>> jar : jars.entrySet()) {
            boolean changed = false;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zout = new ZipOutputStream(out)) {
                for (Map.Entry<String, byte[]> e : jar.getValue().entrySet()) {
                    byte[] b = e.getValue();
                    if (e.getKey().endsWith(".class")) {
                        // Reset per class so that hit reflects only the class now being read.
                        hit[0] = false;
                        // Flags 0: ASM recomputes neither stack sizes nor frames, and the reader's
                        // values are carried over with their names remapped.
                        ClassWriter cw = new ClassWriter(0);
                        new ClassReader(b).accept(new ClassRemapper(cw, remapper), 0);
                        // Only classes in which a table entry matched take the rewritten bytes;
                        // every other class keeps its original bytes.
                        if (hit[0]) { b = cw.toByteArray(); changed = true; }
                    }
                    // Only the entry name is carried over from the original archive.
                    zout.putNextEntry(new ZipEntry(e.getKey()));
                    zout.write(b);
                    zout.closeEntry();
                }
            }
            // The rebuilt archive is discarded unless some class changed, so untouched jars stay
            // as they were on disk.
            if (changed) {
                Files.write(jar.getKey(), out.toByteArray());
                System.out.println("Jetify: rewrote " + jar.getKey());
            }
        }
        // Checked only after all jars are written, so rewritten jars remain on disk even when the
        // run then fails.
        if (!unmapped.isEmpty()) {
            System.err.println("Jetify: no androidx name listed for " + unmapped);
            System.exit(2);
        }
    }
}
