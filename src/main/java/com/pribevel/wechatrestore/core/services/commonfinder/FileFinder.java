/*
 * Walks directory trees in parallel and collects the files that filterFile accepts into a
 * disk-backed UnqliteArray named after listName. startFind hands doFind to a background executor.
 * doFind queues each root as a DirectoryRunner on a small pool, and each runner queues its
 * subdirectories plus one FileRunner per file. All runners share a pending counter and the last
 * progress time. A TimeoutChecker thread releases the semaphore doFind waits on once the work has
 * drained and nothing has happened for the timeout period. Subclasses override filterFile and
 * filterDirectory, and the listener must be set before starting, because matches and completion
 * dereference its reference.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class FileFinder {
	/**
	 * A new semaphore is created for each search; doFind blocks on it until TimeoutChecker
	 * releases its single permit.
	 */
	Semaphore isComplete;
	/**
	 * Makes a call to startFind do nothing while a search is running; it is cleared once doFind
	 * stops waiting.
	 */
	private volatile boolean isFind = false;
	UnqliteArray files = new UnqliteArray();

	protected List<String> rootDirs = new ArrayList<>();

	/**
	 * The pool has at most five threads and fewer on devices with fewer cores; 8 cores give 5
	 * threads and 4 cores give 4.
	 */
	ExecutorService executor = Executors.newFixedThreadPool(Math.min(Runtime.getRuntime().availableProcessors(),5));

	/**
	 * Set whenever a directory is queued or a file is accepted; TimeoutChecker measures idle time
	 * from this value.
	 */
	AtomicLong lastUpdateTime = new AtomicLong(0);

	/**
	 * Directories and files queued or being checked.
	 */
	AtomicInteger pending = new AtomicInteger(0);

	/**
	 * A search ends once nothing is pending and nothing has been queued or found for this many
	 * milliseconds.
	 */
	long timeout = 1500;

	protected WeakReference<FileFindListener> fileFindListenerWeakReference;

	private String listName;

	public FileFinder(String listName){
		this.listName = listName;
	}

	public void startFind(List<String> rootDirs) {
		// This overload replaces the root list with the one passed in.
		if(!isFind) {
			isFind = true;
			this.rootDirs = rootDirs;
			AppExecutors.runOnMulti(()->{
				doFind();
			});
		}
	}

	public void startFind(String rootDir){
		// This overload appends to the existing roots instead of replacing them.
		if(!isFind){
			isFind = true;
			rootDirs.add(rootDir);
			AppExecutors.runOnMulti(()->{
				doFind();
			});
		}
	}

	public void destroy(){
		// Closes the backing store that the listener callbacks were given.
		files.close();
	}

	private void doFind(){
		isFind = true;
		// The store is opened for each search at a file named after listName under the external
		// database folder, so finders with different names keep separate results.
		files.open(WxRApplication.getContext().getExternalFilesDir("database").getAbsolutePath() + File.separator + listName);
		lastUpdateTime.set(System.currentTimeMillis());
		// The semaphore exists before the checker starts and before any work is queued, so the
		// checker always releases the instance that doFind waits on.
		isComplete = new Semaphore(0);
		new Thread(new TimeoutChecker()).start();
		// Roots that are missing or are not directories are skipped; if none qualify, pending
		// stays 0 and the search ends after the timeout with no new matches.
		for(String rootDir: rootDirs){
			File parentdir = new File(rootDir);

			if(parentdir.exists() && parentdir.isDirectory()) {
				// init queue
				addDirectoryScan(parentdir, true);
			}
		}

		// released by TimeoutChecker once no progress was made for the timeout period
		try {
			isComplete.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		isFind = false;
		FileFindListener fileFindListener = fileFindListenerWeakReference.get();
		if(fileFindListener != null){
			AppExecutors.runOnUi(()->{fileFindListener.onFindComplete(files);});
		}
	}

	private void addDirectoryScan(File dir, boolean isRootDir){
		// A nested directory that is itself one of the roots is skipped, so it is not scanned a
		// second time.
		if(!isRootDir && rootDirs.contains(dir.getAbsolutePath())) {
			return;
		}

		lastUpdateTime.set(System.currentTimeMillis());
		// The counter is raised before the task runs, so the checker cannot see zero in the gap
		// between queuing and running.
		pending.incrementAndGet();
		executor.execute(new DirectoryRunner(dir,isRootDir));
	}

	private class DirectoryRunner implements Runnable{

		private File dir;

		private boolean isRootDir;

		public DirectoryRunner(File dir, boolean isRootDir){
			this.dir = dir;
			this.isRootDir = isRootDir;
		}

		@Override
		public void run() {
			File[] list = dir.listFiles();
			if(list != null && list.length > 0) {
				for(File f : list) {
					// Subdirectories that filterDirectory rejects are never entered.
					if(f.isDirectory() && filterDirectory(f)) {
						addDirectoryScan(f,false);
					}
					else if(f.isFile()) {
						pending.incrementAndGet();
						executor.execute(new FileRunner(f));
					}
				}
			}
			// This runs only after all children have been counted, so pending cannot reach zero
			// while this directory still has work to hand out.
			pending.decrementAndGet();
		}
	}

	private class FileRunner implements Runnable{
		File f;

		public FileRunner(File f){
			this.f=f;
		}

		@Override
		public void run() {
			try{
				// The file is wrapped again as an ExtFile so filterFile can record an extension
				// and a size on it.
				ExtFile file = new ExtFile(f.getAbsolutePath());
				if(filterFile(file)){
					files.add(file);
					lastUpdateTime.set(System.currentTimeMillis());
					FileFindListener fileFindListener = fileFindListenerWeakReference.get();
					if(fileFindListener != null){
						// The count is read when the UI task runs, so it may already include
						// matches found later.
						AppExecutors.runOnUi(()->{fileFindListener.onFileFind(file,files.size(),files);});
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			// Reached even after an exception, which keeps the counter balanced.
			pending.decrementAndGet();
		}
	}

	private class TimeoutChecker implements Runnable{

		@Override
		public void run() {
			// Polls every 500 ms, so completion comes between 1.5 and about 2 seconds after the
			// last progress, once no directory or file is left to check.
			while(pending.get() > 0 || System.currentTimeMillis() - lastUpdateTime.get() < timeout){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			isComplete.release();
		}
	}

	public List<String> getExcludeDirs() {
		// Returns the PathUtil directories for recovered videos, files and images; filterDirectory
		// compares them with a folder's exact absolute path.
		return Arrays.asList(PathUtil.getRecoveredVideoDir(),PathUtil.getFileRecoverDir(),PathUtil.getRecoveredImageDir());
	}

	public boolean filterFile(ExtFile f) {
		// The base class accepts every file; subclasses narrow the selection.
		return true;
	}

	public boolean filterDirectory(File f) {
		// Any folder named DCIM is skipped as well, in any letter case and at any depth.
		return !getExcludeDirs().contains(f.getAbsolutePath()) && !(f.getName().equalsIgnoreCase("DCIM") );
	}

	public FileFinder setFileFindListener(FileFindListener fileFindListener) {
		this.fileFindListenerWeakReference = new WeakReference<>(fileFindListener);
		return this;
	}

	/**
	 * onFileFind receives each match, the running count and the live store; onFindComplete
	 * receives the store once the search ends.
	 */
	public interface FileFindListener{
		void onFileFind(File file, int number, UnqliteArray files);
		void onFindComplete(UnqliteArray files);
	}
}
