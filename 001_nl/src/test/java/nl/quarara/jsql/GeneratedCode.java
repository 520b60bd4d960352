/*
 * Helpers for the jsql generator tests: they locate test resources, copy hand-written sources
 * among the generated ones, collect every .java file, and compile them. compile returns a loader
 * that can load the generated classes and the files written beside them.
 */
package nl.quarara.jsql;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Test helper: the test models, and compiling and loading what the generators wrote.
 */
class GeneratedCode {

    /**
     * Turns a resource next to this class on the test classpath into a File, which works while
     * resources sit in a directory rather than a jar.
     */
    static File resource(String name) throws Exception {
        return new File(GeneratedCode.class.getResource(name).toURI());
    }

    /** Copies test source resources into the package folder of target. */
    static void addSources(File target, String packageFolder, String... names) throws Exception {
        for (String name : names) {
            try (InputStream in = GeneratedCode.class.getResourceAsStream(name)) {
                // Files.copy does not create parent folders, so packageFolder must already exist
                // under target, which the generators ensure; REPLACE_EXISTING overwrites an
                // earlier copy.
                Files.copy(in, new File(target, packageFolder + "/" + name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static List<File> javaFiles(File folder) {
        List<File> files = new ArrayList<File>();
        File[] list = folder.listFiles();
        // listFiles returns null for a path that is not a directory, which the loop treats as
        // empty.
        for (int x = 0; list != null && x < list.length; x++) {
            if (list[x].isDirectory())
                files.addAll(javaFiles(list[x]));
            else if (list[x].getName().endsWith(".java"))
                files.add(list[x]);
        }
        return files;
    }

    /**
     * Compiles every source under target into classes and gives a loader of the classes and
     * of the resources the generator wrote next to the sources.
     */
    static ClassLoader compile(File target, File classes) throws Exception {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        StandardJavaFileManager files = compiler.getStandardFileManager(diagnostics, null, null);
        // The generated sources are read as ISO-8859-1 and compiled against the test's own
        // classpath, so they see the jsql runtime and the drivers.
        List<String> options = Arrays.asList("-d", classes.getPath(), "-sourcepath", target.getPath(), "-nowarn", "-encoding", "ISO-8859-1",
                "-classpath", System.getProperty("java.class.path"));
        boolean ok = compiler.getTask(null, files, diagnostics, options, null, files.getJavaFileObjectsFromFiles(javaFiles(target))).call();
        files.close();
        // Compiler diagnostics go into the failure message, so a broken generator shows the
        // compile errors.
        assertTrue("generated code does not compile: " + diagnostics.getDiagnostics(), ok);
        // The classes folder is searched before the source folder, so compiled classes are found
        // first and generated resources such as the XML configuration come from target; the parent
        // is this test's loader.
        return new URLClassLoader(new URL[]{classes.toURI().toURL(), target.toURI().toURL()}, GeneratedCode.class.getClassLoader());
    }
}
