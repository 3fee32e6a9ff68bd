/*
 * Keeps a disk cache of byte blobs in an "image" subfolder, indexed by name in a map ordered from
 * least to most recently used. The constructor creates the folder and starts a thread that fills
 * the map from existing files. getInstance returns null until that thread succeeds, so callers
 * must treat null as no cache. saveCacheFile writes a file and evicts the oldest entries past the
 * limit. loadCacheFile reads a file back and marks it newest. Saves take the write lock and loads
 * the read lock.
 */
package com.daldavel.wrapper;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FileCache {
	
	private Map<String, File> fileMap;
	private File cacheDir;
	
	private final static String TAG = "CacheDebug FileCache";
	/**
	 * Counts entries, not bytes: once a save makes the map exceed 500 entries, eviction runs.
	 */
	private final int maxCacheFileSize = 500;
	
	/**
	 * Static, so it reflects whichever loader thread finished last, and it stays false if loading
	 * threw.
	 */
	private static boolean initialized = false;
	private static FileCache instance = null;
	
	private ReadWriteLock rwl = new ReentrantReadWriteLock();
	private Lock readLock = rwl.readLock();
	private Lock writeLock = rwl.writeLock();
	
	/**
	 * Returns the last constructed instance only after its startup scan succeeded; before that, or
	 * after a failed scan, it returns null.
	 */
	public static FileCache getInstance(){
		if(initialized){
			Log.e(TAG, "FileCache getInstance success");
			
			return instance;
		}else{
			Log.e(TAG, "FileCache getInstance fail");
			
			return null;
		}
	}
	
	public FileCache(File cacheDir){
		this.cacheDir = new File(cacheDir.getAbsolutePath() + "/image");	
		// LinkedHashMap keeps insertion order, so the front holds the least recently saved or
		// loaded entries, which eviction removes first.
		fileMap = Collections.synchronizedMap(new LinkedHashMap<String, File>());
		createCacheDirIfNotExists();
		
		initializing();
		
		instance = this;
	}
	
	private void createCacheDirIfNotExists() {
		if(this.cacheDir.exists()){
			Log.e(TAG, "createCacheDirIfNotExists true " + this.cacheDir.getAbsolutePath());
		}else{
			this.cacheDir.mkdirs();
			Log.e(TAG, "createCacheDirIfNotExists false " + this.cacheDir.getAbsolutePath());
		}
	}
	
	private void initializing() {
        new Thread(new Initializer()).start();
    }
    
    private class Initializer implements Runnable {
        private Initializer() {}
        public void run() {
            Log.e(TAG, "CacheStorage.Initializer: initialize start!");
            // The write lock makes saves and loads wait until every existing file is in the map.
            writeLock.lock();
            try {
    			// If listFiles returns null, the exception path leaves initialized false.
    			for(File f : cacheDir.listFiles()){
    				fileMap.put(f.getName(), f);
    				Log.e(TAG, "CacheStorage.Initializer: " + f.getName());
    			}
    			
    			Iterator<String> iter = fileMap.keySet().iterator();
    			while(iter.hasNext()){
    				String key = iter.next();
    				Log.e(TAG, "iterator map : " + key);
    			}
    			
    			initialized = true;
                Log.e(TAG, "CacheStorage.Initializer: initialize success!");
            } catch(Exception ex) {
                Log.e(TAG, "CacheStorage.Initializer: fail to initialize - " + ex.getMessage(), ex);
                initialized = false;
            } finally {
                writeLock.unlock();
            }
        }		
    }
    
    /**
     * Remove then put is needed because re-putting an existing key keeps its old place in an
     * insertion-ordered map.
     */
    private void moveAccessFileFromFileMap(String name, File file){
    	fileMap.remove(name);
    	fileMap.put(name, file);
    }
    
    private void putFileListAndCheckMaxsize(String name, File file) {
    	fileMap.put(name, file);
    	if(fileMap.size() > maxCacheFileSize){
    		Log.e(TAG, "cache file exceed! size : " + fileMap.size());
    		
    		int fileCount = 0;
    		Iterator<String> iter = fileMap.keySet().iterator();
    		ArrayList<String> deleteFileList = new ArrayList<String>();
    		// The pre-increment stops the loop when fileCount reaches 50, so at most 49 oldest
    		// keys are collected; with 501 entries the map drops to 452. Keys are copied first
    		// because removing while iterating the key set would throw.
    		while(iter.hasNext() && ++fileCount < 50){
    			String fileName = iter.next();
    			deleteFileList.add(fileName);
    			Log.e(TAG, "make delete file list");
    		}
    		
    		for(String fileName : deleteFileList){
    			File deletedFile = fileMap.get(fileName);
    			deleteFile(deletedFile);
    			fileMap.remove(fileName);
    			Log.e(TAG, "cache file exceed! delet file : " + deletedFile.getName());
    		}
    	}
    }
	
	/**
	 * Overwrites any existing file with the same name and re-adds it as the newest entry. A write
	 * that fails drops the entry and its file.
	 */
	public void saveCacheFile(String hashName, byte[] byteData){
		writeLock.lock();
		try{
			createCacheDirIfNotExists();
			
			File newFile = createFile(hashName);
			if(!saveFile(newFile, byteData)){
				fileMap.remove(hashName);
				deleteFile(newFile);
				return;
			}
			putFileListAndCheckMaxsize(hashName, newFile);
			
			Log.e(TAG, "saveCacheFile success : " + hashName);
		}finally{
			writeLock.unlock();
		}
	}
	
	public byte[] loadCacheFile(String hashName){
		Log.e(TAG, "loadCacheFile start : " + hashName);
		
		readLock.lock();
		try{
			File file = fileMap.get(hashName);
				
			if(file == null){
				Log.e(TAG, "loadCacheFile file is null : " + hashName);
				return null;
			}
			
			// 어크세스한 파일을 최신의 지위로 올린다.
			moveAccessFileFromFileMap(hashName, file);
			
			// A null result means the file is missing or unreadable; the entry is then dropped so
			// the next lookup misses at once.
			byte[] retData = loadFile(hashName, file);
			if(retData != null){
				Log.e(TAG, "loadCacheFile success : " + hashName);
				return retData;
			}
			else{
				Log.e(TAG, "loadCacheFile fail : " + hashName);
				fileMap.remove(hashName);
				return null;
			}
		}finally{
			readLock.unlock();
		}
	}
	
	/********** file 핸들링 함수들 ***********/
	private File createFile(String _strFileName){
		return new File(cacheDir, _strFileName);
	}
	
	
	/**
	 * Returns false for a null file or any write exception; the caller then drops the map entry
	 * and the partial file.
	 */
	private boolean saveFile(File _file, byte[] _bytedata){
		if(_file == null){ 
			Log.e(TAG, "saveFile fail file is null");
			return false;
		}
		
		try{
			FileOutputStream fos = new FileOutputStream(_file);
			try{
				fos.write(_bytedata);
			}finally{
				fos.close();
			}
			
			Log.e(TAG, "saveFile file : " + _file.getName());
			return true;
		}catch(Exception e){
			Log.e(TAG, "saveFile fail: " + e.getMessage());
			return false;
		}
	}
	
	private void deleteFile(File file){
		if(file == null || !file.exists()){
			Log.e(TAG, "deleteFile do not : " + file.getName());
		}else{
			file.delete();
			Log.e(TAG, "deleteFile success: " + file.getName());
		}
	}
	
	private byte[] loadFile(String hashName, File file){
		if(file == null || !file.exists()){
			return null;
		}else{
			try{
				FileInputStream fis = new FileInputStream(file);
			
				// The buffer is sized from the file length, so the returned array is as long as
				// the file.
				int readcount = (int)file.length();
				byte[] bytedata = new byte[readcount];
				fis.read(bytedata);
				fis.close();
				
				Log.e(TAG, "loadFile success: " + file.getName());
				return bytedata;
			}catch(Exception e){
				Log.e(TAG, "loadFile fail: " + e.getMessage());
				fileMap.remove(hashName);
				return null;
			}
		}
	}
}
