/*
 * Maps paths on removable storage to DocumentFile objects through a document tree URI that the
 * user granted, and records such grants. Storage roots come from the app's secondary external
 * files directories, cut at "/Android/data" and cached in a static list. A path belongs to the
 * first root its canonical path starts with. findDocumentFile looks up the tree URI stored in the
 * default shared preferences under that root, then walks or creates each path segment beneath it.
 * onActivityResult handles the picker result: it creates the pending directory or file, saves the
 * granted URI and reports to a PermissionCallback.
 */
package com.obmedex.proads.filebrowser.storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StoragePermissionManager {
	private static final String TAG = "a";

	/**
	 * Receives the result of onActivityResult. Granted means the pending directory or file was
	 * created through the picked tree; denied means it was not.
	 */
	public interface PermissionCallback {
		void onPermissionGranted();
		void onPermissionDenied();
	}

	/* Root directories of the secondary external storages, cached after the first lookup. */
	private static List<String> externalDirs = new ArrayList<String>();
	/* Singleton instance of the StoragePermissionManager. */
	private static StoragePermissionManager instance = null;

	private StoragePermissionManager() {
		// Private constructor for the singleton.
	}

	/**
	 * Get the {@link StoragePermissionManager} singleton instance.
	 */
	public static synchronized StoragePermissionManager getInstance() {
		if (instance == null) {
			instance = new StoragePermissionManager();
		}
		return instance;
	}

	/**
	 * Returns the first root that is a string prefix of the target's canonical path, so
	 * "/storage/X/a/b" matches the root "/storage/X". Returns null when no root matches or when
	 * building the canonical path throws.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private String findStorageRoot(File target,Context context) {
		String[] roots = getStorageRoots(context);
		for (int i = 0; i < roots.length; i++) {
			try {
				if (target.getCanonicalPath().startsWith(roots[i])) {
					return roots[i];
				}
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Get a list of external storage roots.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private String[] getStorageRoots(Context context) {
		// The cache is filled on the first call. The fallback below ensures at least one entry, so
		// every later call returns the cache without asking the Context again.
		if (externalDirs.size() > 0) {
			return externalDirs.toArray(new String[0]);
		}
		for (File file : context.getExternalFilesDirs("external")) {
            // Skips null entries, which stand for unavailable volumes, and skips the primary
            // external directory, so only secondary volumes become roots.
            if (file != null && !file.equals(context.getExternalFilesDir("external"))) {
				// The root is the part before "/Android/data", so
				// ".../Android/data/<pkg>/files/external" gives the volume's own path.
				int index = file.getAbsolutePath().lastIndexOf("/Android/data");
				if (index < 0) {
					Log.w(TAG, "Unexpected external file dir: " + file.getAbsolutePath());
				} else {
					String path = file.getAbsolutePath().substring(0, index);
					try {
						// Made canonical so it can be compared with the canonical target paths in
						// findStorageRoot.
						path = new File(path).getCanonicalPath();
					} catch (IOException e) {
						// Keep non-canonical path.
					}
					externalDirs.add(path);
				}
			}
		}
		if(externalDirs.isEmpty()) {
			// When no secondary volume is found, this fixed path becomes the only root.
			externalDirs.add("/storage/sdcard1");
		}
		return externalDirs.toArray(new String[0]);
	}

	/**
	 * Ensure the directory is created and make the documentFile if necessary.
	 */
	public boolean createDirectory(Context context, File path) {
		// mkdirs creates the directory and any missing parents directly when the file system
		// allows it; otherwise the path is tried through the granted tree.
		if (path.mkdirs()) {
			return true;
		}
		if (isOnExternalStorage(path,context)) {
			boolean res = true;
			// With createNew set to true, every missing segment is created as a directory, so the
			// whole path is built as folders.
			androidx.documentfile.provider.DocumentFile d = findDocumentFile(path, true,context);
			if (d == null || !d.canWrite()) {
				res = false;
			}
			return res;
		}
		return false;
	}

	/**
	 * Checks to see if the specified {@link File} object is located on External Storage.
	 *
	 * @return {@code True} if the file is located on External Storage,
	 * {@code false} otherwise.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public boolean isOnExternalStorage(File file, Context context) {
		return findStorageRoot(file,context) != null;
	}

	public androidx.documentfile.provider.DocumentFile findDocumentFile(File targetFile, boolean createNew,Context context) {
		// On KitKat and below, the plain File is wrapped directly, without any tree URI.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			return androidx.documentfile.provider.DocumentFile.fromFile(targetFile);
		} else {
			String root = findStorageRoot(targetFile,context);
			if (root == null) {
				return null;
			}
			String targetPath;
			boolean treeRoot = false;
			try {
				targetPath = targetFile.getCanonicalPath();
				if (!root.equals(targetPath)) {
					// Strips the root and the slash after it: root "/storage/X" with target
					// "/storage/X/a/b.txt" gives "a/b.txt".
					targetPath = targetPath.substring(root.length() + 1);
				} else {
					treeRoot = true;
					targetPath = null;
				}
			} catch (IOException e) {
				return null;
			} catch (Exception e) {
				// Any other failure in this block is treated as if the target were the root
				// itself.
				treeRoot = true;
				targetPath = null;
			}
			String tree = PreferenceManager.getDefaultSharedPreferences(context).
					getString(root, null);
			Uri treeUri = (tree != null) ? Uri.parse(tree) : null;
			// With no grant stored for this root, no DocumentFile can be produced.
			if (treeUri == null) {
				return null;
			}
			androidx.documentfile.provider.DocumentFile document = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, treeUri);
			if (document == null) {
				return null;
			}
			if (treeRoot) {
				return document;
			}
			// A segment that findFile misses is replaced by createDirectory(name) when it is not the last
			// one or createNew is set. Otherwise it is replaced by createFile with "image" as the first
			// argument.
			String[] paths = targetPath.split("/");
			for (int i = 0; i < paths.length; i++) {
				// Failing to find or create any segment ends the walk with null. Otherwise
				// document ends on the last segment.
				androidx.documentfile.provider.DocumentFile nextDocument = document.findFile(paths[i]);
				if (nextDocument == null) {
					if (i < paths.length - 1 || createNew) {
						nextDocument = document.createDirectory(paths[i]);
					} else {
						nextDocument = document.createFile("image", paths[i]);
					}
				}
				if (nextDocument == null) {
					return null;
				}
				document = nextDocument;
			}
			return document;
		}
	}

	/**
	 * Opens a stream through the content resolver for the file's DocumentFile. Because createNew
	 * is false, a missing last segment is created as a file first. Returns null when no document
	 * can be resolved or when the resolver throws FileNotFoundException.
	 */
	public OutputStream openOutputStream2(Context context, File file) {
		OutputStream os = null;
		try {
			androidx.documentfile.provider.DocumentFile document = findDocumentFile(file, false, context);
			if (document == null) {
				return null;
			}
			os = context.getContentResolver().openOutputStream(document.getUri());
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return os;
	}

	/**
	 * The URI is stored under path only when its document can be written. findDocumentFile reads
	 * entries only under a storage root string.
	 */
	public boolean saveTreeUri(Context context, String path, Uri treeUri) {
		androidx.documentfile.provider.DocumentFile documentFile = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, treeUri);
		if (documentFile != null && documentFile.canWrite()) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().
					putString(path, treeUri.toString()).apply();
			return true;
		}
		Log.e(TAG, "no write permission: " + path);
		return false;
	}

	/**
	 * When set, the next picker result takes the branch that keeps the tree permission and returns
	 * without calling the callback. That first result clears the flag.
	 */
	private boolean awaitingResult = false;
	/**
	 * The target path of the outstanding picker request; onActivityResult does nothing while it is
	 * null.
	 */
	private String  pendingPath;
	private boolean pendingIsDirectory;
	private PermissionCallback callback;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		// 8000: request code of the document tree picker
		if (requestCode != 8000) {
			return;
		}
		if (awaitingResult) {
			awaitingResult = false;
			try{
				Uri treeUri = data.getData();
				// Takes persistable read and write access so that the grant survives process
				// restarts.
				context.getContentResolver().takePersistableUriPermission(treeUri,Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				Log.e("TAG", "  写入文件=" + pendingPath);
					java.io.OutputStream outputStream = openOutputStream2(context,new File(pendingPath));
					byte[] bytes="sdafdsfasfaf0".getBytes();
					outputStream.write(bytes);
					outputStream.write("sdafdsfasfaf1".getBytes());
					outputStream.write("sdafdsfasfaf2".getBytes());
					outputStream.flush();
					outputStream.close();

					FileOutputStream fos=new FileOutputStream(new File(pendingPath));
					fos.write("sdafdsfasfaf3".getBytes());
					fos.write("sdafdsfasfaf4".getBytes());
					fos.write("sdafdsfasfaf5".getBytes());
					fos.flush();
					fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}

		Log.e("tag", "OPEN_DOCUMENT_TREE_CODE isDirectory=" + pendingIsDirectory);
		// Without a returned URI or a pending path there is nothing to grant, and the callback is
		// not called.
		if (data == null || data.getData() == null || pendingPath == null) {
			return;
		}
		Uri uri = data.getData();
		File pendingFile = new File(pendingPath);
        if (pendingIsDirectory) {
            boolean success = createDirectory(context, pendingFile);
            // The callback is checked before saving, so with no callback the URI is not saved
            // either.
            if (null != callback) {
                if (success) {
                    Log.e("TAG", " documentUriSAVE=" + pendingPath);
                    // Stored under pendingPath itself.
                    StoragePermissionManager.getInstance().saveTreeUri(context, pendingPath, uri);
                    callback.onPermissionGranted();
                } else {
                    callback.onPermissionDenied();
                }
            }
        } else {
            // The parent is first created with plain mkdirs. Its result is not checked, because
            // the DocumentFile lookup below decides success.
            if (!pendingFile.getParentFile().exists()) {
                pendingFile.getParentFile().mkdirs();
            }
            // Resolves the parent through the stored tree grant; the result is null when the
            // parent's root has no saved URI.
            androidx.documentfile.provider.DocumentFile documentUriSAVE = findDocumentFile(pendingFile.getParentFile(), pendingIsDirectory, context);
            androidx.documentfile.provider.DocumentFile createdFile;
            // A null result from createFile counts as denied.
            createdFile = (documentUriSAVE == null) ? null : documentUriSAVE.createFile("video/mp4", pendingFile.getName());
            if (null != callback) {
                if (null != createdFile) {

                    Log.e("TAG", " documentUriSAVE=" + pendingPath);
                    // The grant is stored under the absolute path of the file's parent directory.
                    StoragePermissionManager.getInstance().saveTreeUri(context, new File(pendingPath).getParentFile().getAbsolutePath(), uri);
                    callback.onPermissionGranted();
                } else {
                    callback.onPermissionDenied();
                }

            }
        }
    }

}
