/*
 * File helpers: recursive delete, creating empty uniquely named temp files in the cache directory
 * on external storage, and unpacking helper binaries. copyAssets copies each file from the
 * "armeabi-v7a" asset folder into the app's data directory through copyFile, then chmodExes marks
 * a fixed list of names executable by running chmod commands through runCommand. The shell step
 * runs only after every copy has finished.
 */
package net.talvolio.bacopa.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import eu.chainfire.libsuperuser.Shell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

import net.talvolio.bacopa.constant.Config;

public class FileUtils {

	/**
	 * A blank or nonexistent path returns true; for a directory the result reflects only the final
	 * removal of the directory itself, which fails if any child could not be deleted.
	 */
	public static boolean deleteFile(String path) {
		boolean deleted = true;
		if (!isBlank(path)) {
			File file = new File(path);
			if (file.exists()) {
				if (file.isFile()) {
					deleted = file.delete();
				} else if (file.isDirectory()) {
					for (File f : file.listFiles()) {
						if (f.isFile()) {
							f.delete();
						} else if (f.isDirectory()) {
							deleteFile(f.getAbsolutePath());
						}
					}
					deleted = file.delete();
				} else {
					deleted = false;
				}
			}
		}
		return deleted;
	}
	public static boolean isBlank(String str) {
		// A string of only whitespace counts as blank.
		return null == str || str.trim().length() == 0;
	}
	public static File generateImageTempFile() throws IOException{
		File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard根目录
		File dir = new File(sdCardDir, Config.CACHE_DIR);
		if(!dir.exists()){
			// The result of mkdirs is not checked; if the directory is missing, createNewFile
			// below throws IOException to the caller.
			dir.mkdirs();
		}
	     // A random UUID name gives each call a new file, which createNewFile creates empty.
	     File tempFile = new File(dir, UUID.randomUUID().toString() + ".jpg");
	     tempFile.createNewFile();
	     return tempFile;
	}
	public static File generateAudioTempFile() throws IOException{
		File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard根目录
		File dir = new File(sdCardDir, Config.CACHE_DIR);
		if(!dir.exists()){
			dir.mkdirs();
		}
	     File tempFile = new File(dir, UUID.randomUUID().toString() + ".aac");
	     tempFile.createNewFile();
	     return tempFile;
	}
	public static void copyAssets(Context ctx) {
		String ABI_NAME = "armeabi-v7a";
		AssetManager asm = ctx.getAssets();

		try {
			String[] files = asm.list(ABI_NAME);
			// With no assets in the folder nothing is copied and the chmod step is skipped too.
			if (files != null && files.length > 0) {
				String ddir = ctx.getApplicationInfo().dataDir;
				for (String file : files) {
					InputStream in = asm.open(ABI_NAME + "/" + file);
					OutputStream out = null;
					try {
						// Overwrites any file of the same name already in the data directory.
						out = new FileOutputStream(ddir + "/" + file);
						FileUtils.copyFile(in, out);
						out.flush();
					} finally {
						// Streams are closed even when a copy fails; that IOException then skips
						// the remaining files and chmod and is printed by the outer catch.
						in.close();
						if (out != null) out.close();
					}
				}
				chmodExes(ddir);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void copyFile(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			// Writes only the bytes read, so the last partial chunk is not padded; read returns -1
			// at end of stream.
			out.write(buffer, 0, read);
		}
	}

	private static void chmodExes(String ddir) {
		// Fixed list; runCommand reports no results, so a missing name goes unnoticed here.
		String[] exes = { "redsocks", "pdnsd", "ss-local", "ss-tunnel",
				"iptables", "tun2socks", "ss-local-vpn.conf",
				"pdnsd-vpn.conf", "ss-tunnel-vpn.conf" };
		ArrayList<String> cmds = new ArrayList<String>();

		for (String exe : exes) {
			cmds.add("chmod 755 " + ddir + "/" + exe);
		}
		runCommand(cmds);
	}

	private static void runCommand(ArrayList<String> cmds) {
		// Runs under plain sh, not root, with a 10-second watchdog.
		Shell.Builder builder = new Shell.Builder().useSH().setWatchdogTimeout(10);
		Shell.Interactive shell = builder.open();
		shell.addCommand(cmds);
		// Blocks until the queued commands finish, so the files are executable when copyAssets
		// returns.
		shell.waitForIdle();
		shell.close();
	}
}
