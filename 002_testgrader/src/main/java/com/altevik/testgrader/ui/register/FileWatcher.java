/*
 * Watches directories and calls back the FileChangeListener registered for a modified file. A
 * lazily created singleton owns one WatchService, and listeners are grouped by canonical parent
 * directory, each directory registered once. A background task on the shared executor waits for
 * events and calls refresh on that thread, so listeners must pass UI work to the display thread.
 * Disposing the default Display stops the loop.
 */
package com.altevik.testgrader.ui.register;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.altevik.testgrader.workers.ScheduledThreadPool;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.poi.util.IOUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileWatcher {
	private static final Logger logger = LoggerFactory.getLogger(FileWatcher.class);
	private static FileWatcher instance = null;

	public static synchronized FileWatcher getInstance() {
		if (instance == null) {
			instance = new FileWatcher();
		}

		return instance;
	}

	private boolean running = true;
	private WatchService watchService;
	/**
	 * Both maps are guarded by this object's monitor; the watcher thread reads listenersByPath
	 * only inside synchronized (FileWatcher.this).
	 */
	private Map<Path, List<FileChangeListener>> listenersByPath = Maps.newLinkedHashMap();
	private Map<Path, WatchKey> keysByPath = Maps.newHashMap();

	/**
	 * SneakyThrows lets the IOException from newWatchService escape without a throws clause.
	 */
	@SneakyThrows
	public FileWatcher() {
		watchService = FileSystems.getDefault().newWatchService();

		// stop the watcher thread and release the watch service
		Display.getDefault().addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				running = false;
				IOUtils.closeQuietly(watchService);
			}
		});

		ScheduledThreadPool.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						// take blocks until a key is signalled; once the dispose listener closes
						// the service, it throws ClosedWatchServiceException, which is not caught
						// here and ends the task.
						WatchKey key = watchService.take();
						for (WatchEvent<?> event : key.pollEvents()) {
							Path path = (Path) key.watchable();
							Path fullPath = path.resolve((Path) event.context());
							try {
								File file = fullPath.toFile();
								Path watchDirPath = watchDirectoryOf(file);
								List<FileChangeListener> listeners;
								synchronized (FileWatcher.this) {
									List<FileChangeListener> registered = listenersByPath.get(watchDirPath);
									// The copy is made under the lock so refresh runs without
									// holding it, and concurrent add or remove calls cannot
									// disturb the iteration.
									listeners = registered == null ? null : Lists.newArrayList(registered);
								}
								if (listeners != null) {
									for (FileChangeListener listener : listeners) {
										if (file.equals(listener.getFile())) {
											listener.refresh();
										}
									}
								}
							} catch (IOException err) {
								logger.debug("Error while responding to path changed event.", err);
							}
						}

						// reset re-arms the key for further events; false means the key is no
						// longer valid, for example after removeListener cancelled it.
						boolean isReset = key.reset();
						if (!isReset) {
							logger.debug("Key has been unregistered.");
						}
					} catch (InterruptedException err) {
						// do nothing.
					}
				}
			}
		});
	}

	@SneakyThrows
	public synchronized void addListener(FileChangeListener listener) {
		Path watchDir = watchDirectoryOf(listener.getFile());
		List<FileChangeListener> listeners = listenersByPath.get(watchDir);
		if (listeners == null) {
			// The first listener for a directory creates its list and registers the directory, so
			// two pages in one folder share a key; adding the same listener twice keeps one entry.
			listenersByPath.put(watchDir, listeners = Lists.newArrayList());
			watch(listener.getFile());
		}

		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	private void watch(File file) throws IOException {
		Path dirPath = watchDirectoryOf(file);
		if (!keysByPath.containsKey(dirPath)) {
			// Only modifications are reported; creating or deleting a file triggers no refresh.
			WatchKey key = dirPath.register(watchService, StandardWatchEventKinds.ENTRY_MODIFY);
			keysByPath.put(dirPath, key);
		}
	}

	public synchronized void removeListener(FileChangeListener listener) throws IOException {
		Path watchDir = watchDirectoryOf(listener.getFile());
		List<FileChangeListener> listeners = listenersByPath.get(watchDir);
		if (listeners != null) {
			boolean removed = listeners.remove(listener);
			if (removed && listeners.isEmpty()) {
				listenersByPath.remove(watchDir);
				WatchKey key = keysByPath.remove(watchDirectoryOf(listener.getFile()));
				if (key != null) {
					key.cancel();
				}
			}
		}
	}

	/**
	 * A directory is watched itself, and a file through its parent; for example, pages/about.html
	 * maps to the canonical pages directory.
	 */
	private static Path watchDirectoryOf(File file) throws IOException {
		File dir = file.isDirectory() ? file : file.getParentFile();
		Path watchDir = dir.getCanonicalFile().toPath();
		return watchDir;
	}

}
