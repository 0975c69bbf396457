/*
 * Reads the library manifest from the source tree and checks that it declares both permission
 * names, and that both packages' Manifest constants agree.
 */
package com.comscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class ManifestTest {

	@Test
	public void libraryManifestDeclaresBothPermissions() throws Exception {
		// The path is relative, so the test needs the module directory as its working directory.
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
		for (String name : new String[] {Manifest.permission.C2D_MESSAGE, Manifest.permission.UA_DATA}) {
			assertTrue(name, manifest.contains("<permission android:name=\"" + name + "\""));
		}
		assertEquals(Manifest.permission.C2D_MESSAGE, android.support.v13.Manifest.permission.C2D_MESSAGE);
		assertEquals(Manifest.permission.UA_DATA, android.support.v13.Manifest.permission.UA_DATA);
	}
}
