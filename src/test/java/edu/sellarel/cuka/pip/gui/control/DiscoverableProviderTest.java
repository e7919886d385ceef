/*
 * Checks that the analyzer and worker-descriptor providers list the program's own discoverables.
 * Adding a JAR to SystemSettings' classpath entries lets the same provider find an analyzer named
 * in that JAR's services file. The saved entries are read back by settings built from
 * SettingsModule with the settings file. The JAR is made during the test by compiling a small
 * source with the system Java compiler.
 */
package edu.sellarel.cuka.pip.gui.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;

import edu.sellarel.cuka.pip.AbstractResultsAnalyzer;
import edu.sellarel.cuka.pip.IDiscoverable;
import edu.sellarel.cuka.pip.SettingsModule;
import edu.sellarel.cuka.pip.SystemSettings;
import edu.sellarel.cuka.pip.gui.PipFxModule;

import ij.measure.ResultsTable;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Analyzers are found through ServiceLoader on the plug-in classpath, which SystemSettings keeps
 * across restarts.
 */
class DiscoverableProviderTest {
	@TempDir
	Path dir;

	@Test
	void findsTheProgramsAnalyzersAndThoseOfAJarOnTheSavedClasspath() throws Exception {
		System.setProperty("user.home", dir.toString());
		Injector injector = Guice.createInjector(new PipFxModule());
		DiscoverableProvider<?> analyzers = injector.getInstance(Key.get(DiscoverableModule.analyzerType));
		// The names are compared as sets because no order is asserted.
		assertEquals(Set.of("Total Tile Counter", "Simple Column Summation", "Mast Cell Analyzer"), names(analyzers));
		assertEquals(Set.of("Example Stain Counter"), names(injector.getInstance(Key.get(DiscoverableModule.workerDescriptorType))));

		File jar = analyzerJar();
		SystemSettings settings = injector.getInstance(SystemSettings.class);
		settings.getClassPathEntries().add(jar);
		// The same provider instance sees the new entry on its next get, without a new injector.
		assertTrue(names(analyzers).contains("Plug-in Analyzer"));
		settings.save();

		File settingsFile = new File(dir.toFile(), PipFxModule.SYSTEM_SETTINGS_FILE);
		// A separate injector reads the saved file, so the entry must have been written to it.
		SystemSettings reloaded = Guice.createInjector(new SettingsModule(settingsFile)).getInstance(SystemSettings.class);
		assertEquals(Set.of(jar), Set.copyOf(reloaded.getClassPathEntries()));
	}

	private static Set<String> names(DiscoverableProvider<?> provider) {
		// get is called on each use, so the list reflects the classpath at that moment.
		return provider.get().stream().map(d -> ((IDiscoverable) d).getName()).collect(Collectors.toSet());
	}

	/** A JAR holding a compiled IResultsAnalyzer and its services file. */
	private File analyzerJar() throws Exception {
		Path src = Files.createDirectories(dir.resolve("src/plugin"));
		Files.write(src.resolve("PluginAnalyzer.java"), ("package plugin;\n"
				+ "public class PluginAnalyzer extends edu.sellarel.cuka.pip.AbstractResultsAnalyzer {\n"
				+ "  protected ij.measure.ResultsTable analyzeWorker(java.util.List<edu.sellarel.cuka.pip.TileResults> r) { return new ij.measure.ResultsTable(); }\n"
				+ "  public String getName() { return \"Plug-in Analyzer\"; }\n"
				+ "  public String getDescription() { return \"from a JAR\"; }\n}\n").getBytes(StandardCharsets.UTF_8));
		// The plug-in compiles against the program's classes and ImageJ's, found from where each
		// class was loaded.
		String classpath = location(AbstractResultsAnalyzer.class) + File.pathSeparator + location(ResultsTable.class);
		// Null streams make the compiler use the standard ones; a return code of 0 means success.
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classpath, "-d", dir.resolve("classes").toString(),
				src.resolve("PluginAnalyzer.java").toString());
		assertEquals(0, rc);
		File jar = dir.resolve("plugin.jar").toFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("plugin/PluginAnalyzer.class"));
			out.write(Files.readAllBytes(dir.resolve("classes/plugin/PluginAnalyzer.class")));
			// ServiceLoader finds the class through this services entry named after
			// IResultsAnalyzer, listing the class by its full name.
			out.putNextEntry(new JarEntry("META-INF/services/edu.sellarel.cuka.pip.analyzer.IResultsAnalyzer"));
			out.write("plugin.PluginAnalyzer\n".getBytes(StandardCharsets.UTF_8));
		}
		return jar;
	}

	private static String location(Class<?> c) throws Exception {
		// The code source URL becomes a file path that is valid for both a class directory and a
		// JAR.
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}
}
