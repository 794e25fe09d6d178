// Stand-in for the push SDK's file order: newest first, so the oldest file sorts last.
package cn.jpush.android.util;

import java.io.File;
import java.util.Comparator;

public class FileAgeComparator implements Comparator<File> {
	public int compare(File a, File b) {
		return Long.compare(b.lastModified(), a.lastModified());
	}
}
