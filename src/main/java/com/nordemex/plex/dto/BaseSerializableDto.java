/*
 * Gives subclasses file persistence through Java serialization in the app's private storage. A
 * subclass calls newInstance with its class and a file name. That call reads the object from the
 * file, or builds an empty one by reflection when reading fails, and then records the file name.
 * save writes the whole object back under that name, and delete removes the file.
 */
package com.nordemex.plex.dto;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BaseSerializableDto implements Serializable {

	private static final long serialVersionUID = 1L;

	// 保存ファイル名
	transient String serializeFilename;

	/**
	 * 保存します。
	 * @param context
	 * @return
	 */
	public boolean save(Context context){
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// ファイル保存
			fos = context.openFileOutput(serializeFilename, Context.MODE_PRIVATE);
			// Writes this object and everything its non-transient fields reach. If any of those
			// values is not serializable, the write fails and false is returned.
			oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
			return true;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// Closing the object stream first flushes its buffered bytes into the file stream.
				// If a close fails, the return in this block replaces the true from the try block
				// with false.
				if (oos != null)
					oos.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * キャッシュからDtoを最新化
	 * @param context
	 * @param dtoClass
	 * @param serializeFilename ファイル名
	 * @return
	 */
	public static BaseSerializableDto newInstance(Context context, Class dtoClass, String serializeFilename) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		BaseSerializableDto dto = null;
		try{
			// ファイル読込
			fis = context.openFileInput(serializeFilename);
			ois = new ObjectInputStream(fis);
			// Any read failure is swallowed and leaves dto null, so a new instance is built below.
			// This covers a missing file, a class cast problem and an incompatible
			// serialVersionUID.
			dto = (BaseSerializableDto)ois.readObject();
		}catch(OutOfMemoryError e) {
			e.printStackTrace();
		}catch(Exception e) {}
		finally{
			try {
				if(ois != null) ois.close();
				if(fis != null) fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 初回or初期化
		if(dto == null){
			try {
				// Needs an accessible no-argument constructor. If construction fails, callers get
				// null instead of an exception.
				dto = (BaseSerializableDto) dtoClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			}
		}
		// Set on both paths because the field is transient and deserialization leaves it null.
		// save and delete both depend on it.
		dto.serializeFilename = serializeFilename;
		return dto;
	}

	/**
	 * 削除します
	 * @param context
	 */
	public void delete(Context context) {
		try{
			// Removes only the file. This object's fields keep their values, and a later save
			// writes them again.
			context.deleteFile(serializeFilename);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
