/*
 * Keeps serialized objects as files under the SDK's data folder, one file a name.
 */
package mobi.zendanix.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.common.Logs;

public class ReadWriteObjectUtil {

	/**
	 * Every name resolves under Constant.AppDataPath. A name with slashes points into a subfolder,
	 * which writeObject creates.
	 */
	private static File getFile(String name) {
		return new File(Constant.AppDataPath, name);
	}

	public static boolean deleteFile(String name) {
		return getFile(name).delete();
	}

	/**
	 * Creates the data folder on first use. Any failure, including an object that is not
	 * Serializable, is logged and returns false.
	 */
	public static boolean writeObject(String name, Object object) {
		try {
			getFile(name).getParentFile().mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(name)));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			Logs.e("ReadWriteObjectUtil", "write " + name + ": " + e);
			return false;
		}
	}

	/**
	 * Returns null when the file is missing, unreadable or holds an unknown class. It also returns
	 * null when a null was stored, so callers cannot tell these cases apart.
	 */
	public static Object readObject(String name) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(getFile(name)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logs.e("ReadWriteObjectUtil", "read " + name + ": " + e);
			return null;
		}
	}
}
