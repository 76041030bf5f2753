/*
 * Stores one object with the installed app version and an update flag as a serialized file under
 * DefinitionAdv.filesDirPath. getShareAdObject reads it back, while SetShareADObject and then
 * SaveShareADObject write it, in that order, since the save writes whatever object the static
 * field holds.
 */
package com.alnora.szly.happytour.map.utils;

import com.alnora.szly.happytour.utils.DefinitionAdv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** The installed app version, kept under DefinitionAdv.filesDirPath between launches. */
public class PackageInfos implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String FILE_NAME = "pkginfo.obj";
	private static PackageInfos shareObject;

	public String pkgVersion;
	public boolean updateStatus;

	private static File getFile() {
		return new File(DefinitionAdv.filesDirPath, FILE_NAME);
	}

	/** The saved object, or null when none was saved. */
	public static PackageInfos getShareAdObject() {
		// Cleared first, so a failed read returns null instead of an object read earlier.
		shareObject = null;
		if (!getFile().exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(getFile()));
			try {
				shareObject = (PackageInfos) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A file that cannot be read or deserialized gives null, like a missing one.
			e.printStackTrace();
		}
		return shareObject;
	}

	public static void SetShareADObject(PackageInfos object) {
		shareObject = object;
	}

	public static void SaveShareADObject() throws Exception {
		File file = getFile();
		// Creates filesDirPath if needed so the first save does not fail for want of a folder.
		file.getParentFile().mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		try {
			// Writes the static field, which is null after a failed read unless SetShareADObject
			// ran since.
			out.writeObject(shareObject);
		} finally {
			out.close();
		}
	}
}
